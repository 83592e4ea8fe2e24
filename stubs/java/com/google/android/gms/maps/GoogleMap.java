// Stand-in for Google Maps SDK (play-services-maps) GoogleMap: the map is drawn by Google Play
// services, absent here, so nothing is drawn. It keeps what the app puts on it (markers, circles,
// polygons, lines, camera, map type, traffic flag, UI settings, listeners) so that a test can read
// what the app drew, and has a few test-facing calls that stand in for the user's taps and drags.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.internal.OverlayHost;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes land at once in plain fields and nothing is drawn; only animation endings and the
 * map-loaded callback wait, posted to the main looper, where the real SDK waits for the animation
 * or the rendering to finish.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int nextMarkerId;
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2.0f);
    private CancelableCallback runningAnimation;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private Marker infoWindowMarker;
    private View infoWindowView;

    private final OverlayHost host = new OverlayHost() {
        @Override
        public void removeOverlay(Object overlay) {
            if (overlay == infoWindowMarker) {
                hideInfoWindow(infoWindowMarker);
            }
            markers.remove(overlay);
            circles.remove(overlay);
            polygons.remove(overlay);
            polylines.remove(overlay);
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (!marker.isVisible() || !markers.contains(marker)) {
                return;
            }
            infoWindowMarker = marker;
            infoWindowView = null;
            // With no adapter, or with both adapter calls returning null, the real map shows its
            // default title-and-snippet window; here infoWindowView stays null while
            // isInfoWindowShown still reports the marker.
            if (infoWindowAdapter != null) {
                infoWindowView = infoWindowAdapter.getInfoWindow(marker);
                if (infoWindowView == null) {
                    infoWindowView = infoWindowAdapter.getInfoContents(marker);
                }
            }
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == infoWindowMarker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    };

    /** Made by SupportMapFragment for the view it shows; the view gives the map its size. */
    GoogleMap(View view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(host, options);
        circles.add(circle);
        return circle;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(host, options);
        polygons.add(polygon);
        return polygon;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public final void clear() {
        host.hideInfoWindow(infoWindowMarker);
        markers.clear();
        circles.clear();
        polygons.clear();
        polylines.clear();
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void moveCamera(CameraUpdate update) {
        cancelRunningAnimation();
        cameraPosition = apply(update);
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * Nothing is animated: the camera takes the new position at once, and the callback hears
     * onFinish from the main looper, or onCancel if another camera move comes first.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // durationMs is never read, so the 0 that the one-argument form passes is accepted; the
        // real SDK throws IllegalArgumentException for a duration that is not strictly positive.
        cancelRunningAnimation();
        cameraPosition = apply(update);
        if (callback != null) {
            runningAnimation = callback;
            mainHandler.post(() -> {
                if (runningAnimation == callback) {
                    runningAnimation = null;
                    callback.onFinish();
                }
            });
        }
    }

    private void cancelRunningAnimation() {
        CancelableCallback callback = runningAnimation;
        runningAnimation = null;
        if (callback != null) {
            callback.onCancel();
        }
    }

    private CameraPosition apply(CameraUpdate update) {
        float density = view.getResources().getDisplayMetrics().density;
        return update.move.apply(cameraPosition, view.getWidth() / density, view.getHeight() / density, density);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        this.mapType = type;
    }

    public final boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public final void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    /** 3D buildings are part of the drawn map; nothing is drawn here. */
    public final void setBuildingsEnabled(boolean enabled) {
    }

    /** Indoor floor plans are part of the drawn map; nothing is drawn here. */
    public final boolean setIndoorEnabled(boolean enabled) {
        // Always false here; the real map returns true when it was able to turn indoor maps on or
        // off.
        return false;
    }

    /** The my-location dot is part of the drawn map; nothing is drawn here. */
    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.onMarkerDragListener = listener;
    }

    /** The map has nothing to render, so it counts as loaded: the callback runs from the main looper. */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        this.onMapLoadedCallback = callback;
        if (callback != null) {
            mainHandler.post(() -> {
                if (onMapLoadedCallback == callback) {
                    onMapLoadedCallback = null;
                    callback.onMapLoaded();
                }
            });
        }
    }

    // ---- Test-facing: what the app drew, and the user's taps and drags. ----

    /** The markers on the map now, in the order they were added. */
    public final List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public final List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public final List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public final List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** The view the app's InfoWindowAdapter built for the marker whose window is open, or null. */
    public final View getInfoWindowView() {
        return infoWindowView;
    }

    /** A tap on the map: an open info window closes, then the map click listener hears it. */
    public final void clickMap(LatLng latLng) {
        host.hideInfoWindow(infoWindowMarker);
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    /**
     * A tap on a marker: the click listener hears it; unless it returns true, the map does what the
     * real one does by default (opens the marker's info window and centres the camera on it).
     */
    public final void clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /** A long-press drag of a draggable marker to a new position, with the drag listener's three calls. */
    public final void dragMarker(Marker marker, LatLng to) {
        if (!marker.isDraggable()) {
            throw new IllegalStateException("marker " + marker.getId() + " is not draggable");
        }
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }
}
