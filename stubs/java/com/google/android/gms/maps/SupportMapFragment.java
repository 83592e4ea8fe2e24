// Stand-in for Google Maps SDK (play-services-maps) SupportMapFragment: the map is drawn by Google
// Play services, absent here. A plain fragment showing an empty FrameLayout (it works as a <fragment>
// in a layout and through findFragmentById); every getMapAsync callback gets the stand-in GoogleMap
// from the main looper once the fragment's view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waitingCallbacks = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainHandler.post(this::handOutMap);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // No main-thread check here; the real getMapAsync throws IllegalStateException when called
        // off the main thread.
        waitingCallbacks.add(callback);
        if (map != null) {
            mainHandler.post(this::handOutMap);
        }
    }

    private void handOutMap() {
        if (map == null) {
            return;
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(waitingCallbacks);
        waitingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }

    /** Test-facing: the map this fragment hands out, or null while it has no view. */
    public GoogleMap getMap() {
        return map;
    }
}
