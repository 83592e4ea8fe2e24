/*
 * Shows an event list handed over in the static events field, next to a map. onCreate reads the
 * vehicle from the "device" extra and the report type from "type", converts events to EventInfo[]
 * and binds them to the list. Tapping a row stores the coordinates and selectedAddress, then calls
 * showLocationOnMap, which draws only after onMapReady has supplied the map. ListMarkerInfoAdapter
 * builds the marker's info window from vehicle and selectedAddress. The caller must assign events
 * before starting this activity, because onCreate reads it once.
 */
package com.veltarel.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.adapter.EventInfoAdapter;
import com.veltarel.model.EventInfo;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.gson.JsonArray;

public class EventViewerListActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnMapReadyCallback {
    /**
     * Static input set by whoever starts this activity; it is read once in onCreate and left as it
     * is afterwards.
     */
    public static JsonArray events;
    EventInfoAdapter eventAdapter;
    private GoogleMap googleMap;
    private double latitude;
    private double longitude;
    private String selectedAddress;
    private View selectedRow;
    /**
     * Vehicle from the "device" extra; it supplies the name, title and fallback address for the
     * info window.
     */
    private Vehicle vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_viewer_list);
        // The intent must carry extras holding a "device" parcelable.
        vehicle = getIntent().getExtras().getParcelable("device");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady; until then showLocationOnMap does nothing.
        mapFragment.getMapAsync(this);
        int status = 0;
        try {
            // Get the Google Play Services availability
            status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

            // If Google Play Services is not available
            if (status != ConnectionResult.SUCCESS) {
                // Google Play Services Not Available Dialog
                if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                    int requestCode = 0;
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
                            this, requestCode);
                    // The activity finishes once the user has closed the dialog.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            finish();
                        }
                    });
                    // Show Google Play Services Not Available Dialog
                    dialog.show();
                } else {
                    Toast.makeText(this,
                            "Please check your Google Play Services in order to run this app", Toast.LENGTH_SHORT).show();
                    // With nothing the user can do, the activity finishes at once.
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListView listView = (ListView) findViewById(R.id.list);
        // This is replaced a few lines below by the row listener, so this class's own onItemClick
        // is not called for row taps.
        listView.setOnItemClickListener(this);
        // A JSON round trip turns the Gson array into EventInfo[] for the adapter.
        EventInfo[] eventInfos = AppUtils.fromJson(AppUtils.toJson(events), EventInfo[].class);
        String reportType = getIntent().getStringExtra("type");
        // The "type" extra must be present. A trip summary gets a grey 2-pixel divider, and every
        // type uses the overspeed row layout.
        if (reportType.equals("trip summary")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                listView.setDivider(new ColorDrawable(getResources().getColor(R.color.material_grey_300, getTheme())));
            } else {
                listView.setDivider(new ColorDrawable(getResources().getColor(R.color.material_grey_300)));
            }
            listView.setDividerHeight(2);
        }
        eventAdapter = new EventInfoAdapter(this, R.layout.overspeed_row_layout, eventInfos, reportType);
        listView.setAdapter(eventAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // Only one row stays highlighted: the previous row's
                                                // background is cleared before the tapped row is
                                                // coloured grey.
                                                if (selectedRow != null) {
                                                    selectedRow.setBackgroundResource(0);
                                                }
                                                selectedRow = view;
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    view.setBackgroundColor(getResources().getColor(R.color.material_grey_300, getTheme()));
                                                } else {
                                                    view.setBackgroundColor(getResources().getColor(R.color.material_grey_300));
                                                }

                                                EventInfo eventInfo = (EventInfo) parent.getAdapter().getItem(position);

                                                // Each blank point field falls back to its start_
                                                // counterpart on its own. For example, an empty
                                                // latitude with start_latitude "12.5" gives 12.5.
                                                String lat = eventInfo.getLatitude();
                                                String lng = eventInfo.getLongitude();
                                                selectedAddress = eventInfo.getAddress();
                                                if (lat == null || lat.trim().length() == 0) {
                                                    lat = eventInfo.getStart_latitude();
                                                }
                                                if (lng == null || lng.trim().length() == 0) {
                                                    lng = eventInfo.getStart_longitude();
                                                }
                                                if (selectedAddress == null || selectedAddress.trim().length() == 0) {
                                                    selectedAddress = eventInfo.getStart_address();
                                                }

                                                // Both coordinates must be non-blank to place a
                                                // marker; otherwise a toast reports that the
                                                // location is missing.
                                                if (lat != null && lat.trim().length() > 0 && lng != null && lng.trim().length() > 0) {
                                                    latitude = Double.parseDouble(lat);
                                                    longitude = Double.parseDouble(lng);
                                                    showLocationOnMap();
                                                } else {
                                                    Toast.makeText(EventViewerListActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
        );
    }

    /**
     * Required by the interface; row taps go to the listener set in onCreate.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Stores the map for showLocationOnMap, with the map type from AppUtils' setting, zoom buttons
     * on and the map toolbar off.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMapType(AppUtils.getMapType(getApplicationContext()));
        this.googleMap.setTrafficEnabled(false);
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setBuildingsEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Clears the map, adds one marker at the stored coordinates, opens its info window and
     * animates the camera to zoom 10; does nothing before onMapReady.
     */
    private void showLocationOnMap() {
        if (googleMap != null) {
            googleMap.clear();
            googleMap.setInfoWindowAdapter(new ListMarkerInfoAdapter());
            LatLng latLng = new LatLng(latitude, longitude);
            MarkerOptions markerOpts = new MarkerOptions();
            markerOpts.position(latLng);
            googleMap.addMarker(markerOpts).showInfoWindow();
            CameraPosition.Builder camBuilder = new CameraPosition.Builder();
            camBuilder.target(latLng);
            camBuilder.zoom(10);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camBuilder.build()));
        }
    }

    /**
     * Supplies the whole info window: the vehicle's title if non-blank, otherwise its name, plus
     * the tapped row's address if non-blank, otherwise the vehicle's address.
     */
    class ListMarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            String name = vehicle.getName();
            String address = vehicle.getAddress();
            if (vehicle.getTitle() != null && vehicle.getTitle().trim().length() > 0) {
                name = vehicle.getTitle();
            }
            if (selectedAddress != null && selectedAddress.trim().length() > 0) {
                address = selectedAddress;
            }

            View customMarkerView = null;
            try {
                customMarkerView = getLayoutInflater().inflate(R.layout.view_custom_marker, null);

                TextView loc_txt = (TextView) customMarkerView
                        .findViewById(R.id.loc);

                TextView title_txt = (TextView) customMarkerView
                        .findViewById(R.id.title);

                title_txt.setText(name);
                loc_txt.setText(address);

                Log.e("---------------", "-----" + getIntent().getIntExtra("sid", 0));


                // The view is measured unconstrained and laid out at that size, so it has a real
                // size when the map draws it.
                customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
                customMarkerView.buildDrawingCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return customMarkerView;
        }

        /**
         * Returning null here, as from getInfoWindow, leaves the map to use its default info
         * window contents.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
