/*
 * Shows the vehicles returned by the devices request as markers on a Google map, with a bottom
 * sheet card for the chosen vehicle. onResume calls refreshVehicles, which fetches the list and
 * passes the parsed array to updateVehicles. That method creates or moves one marker per vehicle
 * id. It keeps three maps in step: markers by vehicle id, vehicles by marker id, and deviceIds in
 * first-seen order for the arrow buttons. A marker tap, an arrow press or an update to the focused
 * vehicle fills the card through showVehicleInfo, which also asks loadTripStats for today's trip
 * figures. While the camera animates to a vehicle, updatesEnabled is false, so refreshes and
 * marker updates are skipped until the animation finishes or is cancelled.
 */
package com.veltarel.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.adapter.SensorAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.gson.JsonObject;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class EagleViewActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    ImageView trafficButton, mapSwitchButton, targetButton, refreshButton;
    BottomSheetBehavior bottomSheet;
    LinearLayout vehicleInfoCard;
    RelativeLayout liveTrackingLayout;
    TextView speedText, unitOfSpeedText, deviceNameText, statusText, lastConnectionText, addressText,
            distanceText, drivesDurationText, stopsDurationText, topSpeedText, averageSpeedText;
    ImageView ignitionStatusIcon, vehicleIcon, defenceIcon, connectionStatusIcon, leftButton, rightButton;
    private GoogleMap map;
    private Vehicle selectedVehicle;
    /**
     * Set when the arrow or target buttons pick a vehicle. While it is non-null, updates to that
     * vehicle pan the camera through updateMarker and the whole-fleet fit is skipped. The target
     * button clears it again.
     */
    private Marker focusedMarker = null;
    /**
     * Index into deviceIds of the vehicle the arrows last moved to. It wraps around at both ends.
     */
    private int currentIndex = 0;
    /**
     * Scroll position of the sensor row, saved before its adapter is swapped and restored right
     * after, so changing vehicle does not jump the row back to the start.
     */
    private Parcelable layoutState;
    private RecyclerView sensorRecyclerView;
    /**
     * Only grows. Each marker's first position is included when the marker is created, and later
     * moves are not, so the bounds cover where every vehicle was first seen.
     */
    final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Keyed by the marker's getId() value, so a marker tap or an info window can find its vehicle.
     */
    Map<String, Vehicle> vehiclesByMarkerId = new HashMap<>();
    /**
     * Vehicle ids in the order their markers were created. This list is the order the left and
     * right buttons step through.
     */
    List<Integer> deviceIds = new ArrayList<>();
    /**
     * One marker per vehicle id. A vehicle's marker is reused on every later update instead of
     * being added again.
     */
    Map<Integer, Marker> markers = new HashMap<>();
    /**
     * Cleared while the camera animates to a chosen vehicle and set again when that animation ends
     * or is cancelled. While false, refreshVehicles sends nothing and updateVehicles changes
     * nothing.
     */
    boolean updatesEnabled = true;
    /**
     * Holds the last bounds update built by moveCameraToBounds.
     */
    CameraUpdate pendingCameraUpdate;

    /**
     * Filled once in onCreate and handed to every SensorAdapter built for the card.
     */
    ArrayList<String> sensorNames = new ArrayList<>();
    SimpleDateFormat dateFormat;
    Calendar calendar = Calendar.getInstance();
    /**
     * Both are set in onCreate to the same day, formatted yyyy-MM-dd, so the trip stats cover the
     * day the screen was opened.
     */
    String fromDate, toDate;

    /**
     * Called from updateVehicles only for the focused marker, after that method has already
     * checked that both coordinates are non-empty. It refreshes the icon and the card and pans the
     * camera over 1000 ms without changing zoom.
     */
    private void updateMarker(Marker marker, Vehicle vehicle) {
        this.selectedVehicle = vehicle;
        double latVal = Double.parseDouble(vehicle.getLatitude()),
                lngVal = Double.parseDouble(vehicle.getLongitude());
        marker.setPosition(new LatLng(latVal, lngVal));
        marker.setRotation(vehicle.getAngle());

        // Custom Marker
        if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
            // Everything from the last dot on, if any, is cut off, so "truck.png" becomes "truck".
            String markerFileName = AppUtils.withoutExtension(vehicle.getIcon_file());
            marker.setIcon(AppUtils.createMarkerIcon(this, markerFileName, 40, 80));
        } else {
            AppUtils.setMarkerIcon(this, marker, vehicle.getState(), 40, 80);
        }
        // A shown info window is a rendered snapshot, so calling showInfoWindow again makes
        // getInfoContents run with the new data.
        if (marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
        // showVehicleInfo also starts loadTripStats, so every update to the focused vehicle sends
        // a stats request.
        showVehicleInfo(selectedVehicle);
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.valueOf(vehicle.getLatitude()), Double.valueOf(vehicle.getLongitude()))), 1000,
                null);
    }

    /**
     * Fits the camera to the bounds gathered in boundsBuilder and collapses the card.
     */
    private void moveCameraToBounds() {
        // No vehicle has had a position yet, so there are no bounds to fit.
        if (markers.isEmpty()) return;
        LatLngBounds bounds = boundsBuilder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Padding is a tenth of the screen width, for example 1080 px wide gives 108 px. The full
        // display size is passed as the map size.
        int padding = (int) (width * 0.10);
        pendingCameraUpdate =
                CameraUpdateFactory.newLatLngBounds(
                        bounds, width, height, padding);
        map.animateCamera(pendingCameraUpdate);
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED)
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Steps currentIndex with wraparound. With three vehicles, forward from 2 gives 0 and back
     * from 0 gives 2. It then focuses that vehicle's marker, fills the card, and zooms to it.
     */
    private void moveToAdjacentVehicle(boolean forward) {
        Log.e("AnimateMarker", "False");
        // Stops refreshes from moving markers or the camera while it flies to the vehicle. Both
        // callbacks below set the flag again.
        updatesEnabled = false;
        if (forward) {
            if (currentIndex >= deviceIds.size() - 1) {
                currentIndex = 0;
            } else
                ++currentIndex;
        } else {
            if (currentIndex <= 0) {
                currentIndex = deviceIds.size() - 1;
            } else
                --currentIndex;
        }
        // With an empty list, stepping back leaves the index at -1. This check keeps that index
        // from being used.
        if (deviceIds.size() != 0) {
            Integer deviceId = deviceIds.get(currentIndex);
            Marker marker = this.markers.get(deviceId);
            // The vehicle is found through its marker id, the key under which updateVehicles
            // stored it.
            selectedVehicle = vehiclesByMarkerId.get(marker.getId());
            marker.showInfoWindow();
            focusedMarker = marker;
            showVehicleInfo(selectedVehicle);
            // Flies to the marker at zoom 14 over 1000 ms.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(marker.getPosition(), 14)), 1000,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onCancel() {
                            updatesEnabled = true;
                        }

                        @Override
                        public void onFinish() {
                            updatesEnabled = true;
                            Log.e("AnimateMarker", "True");
                        }
                    });
        } else {
            // No vehicle to move to: the camera stays, so updates go on.
            updatesEnabled = true;
        }
    }

    /**
     * Fills every field of the bottom sheet card from the vehicle and then starts the trip stats
     * request for it.
     */
    public void showVehicleInfo(Vehicle myvehicle) {
        // Without an icon file, the car of the vehicle's state is shown.
        if (myvehicle.getIcon_file() != null && myvehicle.getIcon_file().trim().length() > 0) {
            String markerFileName = AppUtils.withoutExtension(myvehicle.getIcon_file());
            vehicleIcon.setImageResource(AppUtils.getDrawableId(this, markerFileName));
        } else {
            vehicleIcon.setImageResource(AppUtils.getCarIconResource(this, myvehicle.getState()));
        }
        deviceNameText.setText(myvehicle.getName());
        lastConnectionText.setText(myvehicle.getDt_tracker());
        speedText.setText(myvehicle.getSpeed());
        statusText.setText(myvehicle.getStatus());
        addressText.setText(myvehicle.getAddress());
        unitOfSpeedText.setText(myvehicle.getUnit_of_speed());

        // A new SensorAdapter is built on every call. Saving and restoring the layout manager
        // state around setAdapter keeps the horizontal scroll position.
        layoutState = sensorRecyclerView.getLayoutManager().onSaveInstanceState();
        SensorAdapter sensorAdapter = new SensorAdapter(this, myvehicle, sensorNames);
        sensorRecyclerView.setAdapter(sensorAdapter);
        sensorRecyclerView.getLayoutManager().onRestoreInstanceState(layoutState);

        // Ignition status 1 shows the "on" icon; any other value shows "off".
        if (myvehicle.getIgnition_status() == 1)
            ignitionStatusIcon.setImageResource(com.veltarel.neo.R.drawable.ic_iginition_on);
        else
            ignitionStatusIcon.setImageResource(com.veltarel.neo.R.drawable.ic_iginition_off);
        // The defence icon is visible only when getDefence returns 1.
        if (myvehicle.getDefence() == 1)
            defenceIcon.setVisibility(View.VISIBLE);
        else
            defenceIcon.setVisibility(View.GONE);

        // Connection 2 is shown green, 1 orange, and any other value grey.
        if (myvehicle.getConnection() == 2)
            connectionStatusIcon.setImageResource(com.veltarel.neo.R.drawable.connection_green);
        else if (myvehicle.getConnection() == 1)
            connectionStatusIcon.setImageResource(com.veltarel.neo.R.drawable.connection_orange);
        else
            connectionStatusIcon.setImageResource(com.veltarel.neo.R.drawable.connection_grey);

        // Runs asynchronously. Its answer fills the five trip fields and expands the sheet.
        loadTripStats(myvehicle);
    }

    /**
     * Runs once the map fragment has its map. Until then map is null and updateVehicles does
     * nothing.
     */
    @Override
    public void onMapReady(GoogleMap maps) {
        this.map = maps;
        // A stored 2 is shown as hybrid. Any other stored value goes to setMapType unchanged.
        if (AppUtils.getMapType(getApplicationContext()) == 2) {
            this.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            this.map.setMapType(AppUtils.getMapType(getApplicationContext()));
        }
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);

        // A tap on empty map collapses the card.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // Returning false keeps the map's default handling, which centres on the marker and opens
        // its info window.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                selectedVehicle = vehiclesByMarkerId.get(marker.getId());
                showVehicleInfo(selectedVehicle);
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED)
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                return false;
            }
        });

        // getInfoWindow returns null, so the map draws its default frame around the view built in
        // getInfoContents.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {

                View v = getLayoutInflater().inflate(R.layout.eagle_marker_infowindow_view, null);
                TextView deviceName = (TextView) v.findViewById(R.id.txt_device);
                deviceName.setVisibility(View.VISIBLE);
                TextView deviceStatus = (TextView) v.findViewById(R.id.txt_device_status);
                TextView deviceTime = (TextView) v.findViewById(R.id.txt_device_time);
                TextView deviceTarget = (TextView) v.findViewById(R.id.txt_device_target);
                deviceTarget.setVisibility(View.VISIBLE);
                TextView deviceIgnition = (TextView) v.findViewById(R.id.txt_device_ignition);

                // The selected vehicle, when set, is shown ahead of the marker's own vehicle.
                Vehicle myvehicle = selectedVehicle != null ? selectedVehicle : vehiclesByMarkerId.get(marker.getId());
                if (myvehicle != null) {
                    deviceName.setText(myvehicle.getName());
                    deviceStatus.setText(myvehicle.getStatus());
                    deviceTime.setText(myvehicle.getDt_tracker());
                    deviceTarget.setText(myvehicle.getInfo());
                    if (myvehicle.getIgnition_status() == 1)
                        deviceIgnition.setText("On");
                    else
                        deviceIgnition.setText("Off");
                }
                return v;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Each toggle button keeps its on/off state in the view's selected flag, which is flipped
     * after it is used.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case com.veltarel.neo.R.id.img_target:
                if (view.isSelected()) {
                    targetButton.setImageResource(com.veltarel.neo.R.drawable.ic_target_press);
                } else {
                    targetButton.setImageResource(com.veltarel.neo.R.drawable.ic_target_normal);
                }
                // With a vehicle focused, a press zooms out to all vehicles and drops the focus.
                // Otherwise it starts stepping from index 0. Forward moves from 0 to 1, so with
                // three vehicles the second one is shown first, and with a single vehicle it stays
                // at 0.
                if (focusedMarker != null) {
                    moveCameraToBounds();
                    focusedMarker.hideInfoWindow();
                    focusedMarker = null;
                } else {
                    currentIndex = 0;
                    moveToAdjacentVehicle(true);
                }
                view.setSelected(!view.isSelected());
                break;

            case com.veltarel.neo.R.id.img_refresh:
                refreshVehicles();
                break;

            case com.veltarel.neo.R.id.image_traffic:
                // The new traffic state is the inverse of the flag before it flips, so selected
                // means traffic on.
                if (map != null)
                    map.setTrafficEnabled(!view.isSelected());
                view.setSelected(!view.isSelected());
                break;

            case com.veltarel.neo.R.id.img_map_switch:
                // Before onMapReady there is no map to switch; the button stays as it is.
                if (map == null) break;
                // Selected means satellite. Pressing again returns to the normal map.
                if (view.isSelected()) {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                view.setSelected(!view.isSelected());
                break;

            // The target button is drawn pressed, and its flag is copied from the arrow's own
            // selected flag, before stepping.
            case com.veltarel.neo.R.id.device_right:
                targetButton.setImageResource(com.veltarel.neo.R.drawable.ic_target_press);
                targetButton.setSelected(view.isSelected());
                moveToAdjacentVehicle(true);
                break;

            case com.veltarel.neo.R.id.device_left:
                targetButton.setImageResource(com.veltarel.neo.R.drawable.ic_target_press);
                targetButton.setSelected(view.isSelected());
                moveToAdjacentVehicle(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eagle_view);

        // These names are passed to each SensorAdapter.
        sensorNames.add("odometer");
        sensorNames.add("ignition");
        sensorNames.add("network");
        sensorNames.add("ac");
        sensorNames.add("fuel");
        sensorNames.add("parking");
        sensorNames.add("temp");
        sensorNames.add("door");
        sensorNames.add("charging");
        sensorNames.add("battery");

        // Sets the calendar to midnight. The date pattern drops the time anyway, so both dates are
        // today's.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        fromDate = dateFormat.format(calendar.getTime());
        toDate = dateFormat.format(calendar.getTime());

        vehicleInfoCard = (LinearLayout) findViewById(R.id.vehicleinfoCard);
        // The card is driven as a bottom sheet. It starts collapsed, and the callbacks registered
        // here do nothing.
        bottomSheet = BottomSheetBehavior.from(vehicleInfoCard);
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View view, float v) {

            }

            @Override
            public void onStateChanged(@NonNull View view, int i) {

            }
        });

        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        targetButton = (ImageView) findViewById(R.id.img_target);
        refreshButton = (ImageView) findViewById(R.id.img_refresh);
        targetButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        trafficButton = (ImageView) findViewById(R.id.image_traffic);
        mapSwitchButton = (ImageView) findViewById(R.id.img_map_switch);
        mapSwitchButton.setOnClickListener(this);
        trafficButton.setOnClickListener(this);

        // initialize vehicle info card
        ignitionStatusIcon = (ImageView) findViewById(R.id.image_ignition_status);
        defenceIcon = (ImageView) findViewById(R.id.img_defence);
        connectionStatusIcon = (ImageView) findViewById(R.id.img_connection_status);
        deviceNameText = (TextView) findViewById(R.id.txt_device);
        lastConnectionText = (TextView) findViewById(R.id.txt_last_connection);
        speedText = (TextView) findViewById(R.id.txt_device_speed);
        statusText = (TextView) findViewById(R.id.txt_device_status);
        addressText = (TextView) findViewById(R.id.txt_device_address);
        unitOfSpeedText = (TextView) findViewById(R.id.txt_unit_of_speed);
        distanceText = (TextView) findViewById(R.id.txt_distance_travelled);
        drivesDurationText = (TextView) findViewById(R.id.txt_drives_duration);
        stopsDurationText = (TextView) findViewById(R.id.txt_stops_duration);
        topSpeedText = (TextView) findViewById(R.id.txt_top_speed);
        averageSpeedText = (TextView) findViewById(R.id.txt_average_speed);

        vehicleIcon = (ImageView) findViewById(R.id.image);
        vehicleIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        leftButton = (ImageView) findViewById(R.id.device_left);
        leftButton.setOnClickListener(this);

        rightButton = (ImageView) findViewById(R.id.device_right);
        rightButton.setOnClickListener(this);

        liveTrackingLayout = findViewById(R.id.activity_live_tracking);
        sensorRecyclerView = (RecyclerView) findViewById(R.id.sensor_recycler_view);
        // The sensors scroll horizontally.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        sensorRecyclerView.setLayoutManager(linearLayoutManager);
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady.
        fragment.getMapAsync(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground fetches the vehicle list once.
        refreshVehicles();
    }

    /**
     * The whole batch is skipped if there is no map yet or the camera is moving to a vehicle.
     */
    public void updateVehicles(Vehicle[] vehicles) {
        if (vehicles != null && vehicles.length > 0 && map != null && updatesEnabled) {

            for (int i = 0; i < vehicles.length; ++i) {
                Vehicle vehicle = vehicles[i];
                int vehicleId = vehicle.getId();
                // Vehicles with an empty latitude or longitude get no marker, so they are also
                // absent from the arrow order and the bounds.
                if (updatesEnabled && vehicle.getLongitude() != null && vehicle.getLongitude().trim().length() > 0
                        && vehicle.getLatitude() != null && vehicle.getLatitude().trim().length() > 0) {
                    double lat = Double.parseDouble(vehicle.getLatitude());
                    double lng = Double.parseDouble(vehicle.getLongitude());
                    LatLng postLatlng = new LatLng(lat, lng);
                    Marker marker = markers.get(vehicleId);
                    // On a vehicle's first sight, a marker is added, its position is added to the
                    // bounds, and its id is appended to the arrow order.
                    if (marker == null) {
                        marker = map.addMarker(new MarkerOptions().position(postLatlng));
                        boundsBuilder.include(marker.getPosition());
                        markers.put(vehicleId, marker);
                        deviceIds.add(vehicleId);
                    }
                    if (updatesEnabled) {
                        marker.setRotation(vehicle.getAngle());
                        marker.setPosition(postLatlng);
                        // Rewritten on each update, so the marker id always leads to the latest
                        // Vehicle object.
                        vehiclesByMarkerId.put(marker.getId(), vehicle);
                        // Custom Marker
                        if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
                            String markerFileName = AppUtils.withoutExtension(vehicle.getIcon_file());
                            marker.setIcon(AppUtils.createMarkerIcon(this, markerFileName, 40, 80));
                        } else if (vehicle.getIcon() != null) {
                            final Marker targetMarker = marker;
                            Log.i("Image>>>", "No Found");
                            Log.i("Image>>> Url", AppUtils.getBaseUrl(this) + vehicle.getIcon());

                            Picasso.with(this).load(AppUtils.getFullUrl(this, vehicle.getIcon())).into(new Target() {
                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    // Loading failed: fall back to the state icon
                                    AppUtils.setMarkerIcon(EagleViewActivity.this, targetMarker, vehicle.getState(), 40, 80);
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDraw) {
                                    // Until the image is loaded, show the state icon
                                    AppUtils.setMarkerIcon(EagleViewActivity.this, targetMarker, vehicle.getState(), 40, 80);
                                }

                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    // Scaled to 40 by 80 px, the size used for the other marker
                                    // icons.
                                    Bitmap bmpMain = Bitmap.createScaledBitmap(bitmap, 40, 80, false);
                                    targetMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bmpMain));

                                }
                            });

                        } else {
                            // Default Marker
                            AppUtils.setMarkerIcon(this, marker, vehicle.getState(), 40, 80);
                        }

                        if (focusedMarker != null) {
                            // If this vehicle owns the focused marker, updateMarker refreshes the
                            // card and pans the camera to it.
                            if (vehiclesByMarkerId.get(focusedMarker.getId()).getId() == vehicleId) {
                                updateMarker(focusedMarker, vehicle);
                            }
                        }
                    }
                }
            }

            // With nothing focused, the camera refits to all vehicles after every batch.
            if (focusedMarker == null)
                moveCameraToBounds();
        }
    }

    /**
     * Asks for the vehicle's stats between fromDate and toDate. Each of the five fields shows the
     * server's value as text, or "NA" when the field is invalid or the response is not a success.
     */
    public void loadTripStats(Vehicle vehicle) {
        FleetService service = ApiClient.createService(FleetService.class);
        service.getDeviceStats("Bearer " + AppUtils.getApiToken(this), vehicle.getId(), fromDate, toDate)
                .enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
                if (AppUtils.isSuccessResponse(jsonResponse, EagleViewActivity.this)) {
                    if (AppUtils.hasValidField(jsonResponse, "distance_travelled")) {
                        distanceText.setText(jsonResponse.get("distance_travelled").getAsString());
                    } else
                        distanceText.setText("NA");
                    if (AppUtils.hasValidField(jsonResponse, "drives_duration")) {
                        drivesDurationText.setText(jsonResponse.get("drives_duration").getAsString());
                    } else
                        drivesDurationText.setText("NA");
                    if (AppUtils.hasValidField(jsonResponse, "stops_duration")) {
                        stopsDurationText.setText(jsonResponse.get("stops_duration").getAsString());
                    } else
                        stopsDurationText.setText("NA");
                    if (AppUtils.hasValidField(jsonResponse, "top_speed")) {
                        topSpeedText.setText(jsonResponse.get("top_speed").getAsString());
                    } else
                        topSpeedText.setText("NA");
                    if (AppUtils.hasValidField(jsonResponse, "avg_speed")) {
                        averageSpeedText.setText(jsonResponse.get("avg_speed").getAsString());
                    } else
                        averageSpeedText.setText("NA");
                } else {
                    distanceText.setText("NA");
                    drivesDurationText.setText("NA");
                    stopsDurationText.setText("NA");
                    topSpeedText.setText("NA");
                    averageSpeedText.setText("NA");
                }
                // The card is expanded once stats arrive, whether or not the success check passed.
                // Network failures and API errors leave the previous values.
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED)
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            protected void onNetworkFailure(Throwable t) {

            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
            }
        });

    }

    /**
     * Needs a network connection; without one, a snackbar is shown on the root layout instead.
     */
    public void refreshVehicles() {
        if (isNetworkAvailable()) {
            // While the camera moves, no request is sent, and no progress dialog is shown, since
            // only the request's answer dismisses it.
            if (updatesEnabled) {
                showProgressDialog("Loading...");
                FleetService service = ApiClient.createService(FleetService.class);
                service.getDevices(
                        "Bearer " + AppUtils.getApiToken(getApplicationContext()),
                        AppUtils.getAndroidId(this),
                        1)
                        .enqueue(new ApiCallback<JsonObject>(getApplicationContext(), true, false) {
                    @Override
                    protected void onNetworkFailure(Throwable t) {
                        dismissProgressDialog();
                    }

                    @Override
                    protected void onApiError(Response<JsonObject> response) {
                        dismissProgressDialog();
                    }

                    @Override
                    protected void onSuccess(Response<JsonObject> response) {
                        dismissProgressDialog();
                        JsonObject jsonResponse = response.body();

                        if (AppUtils.isSuccessResponse(jsonResponse, getApplicationContext())) {

                            if (AppUtils.hasValidField(jsonResponse, "devices")) {
                                // The devices array is turned back into JSON text and parsed as a
                                // Vehicle array.
                                Vehicle[] vehicles = AppUtils.fromJson(AppUtils.toJson(jsonResponse.get("devices").getAsJsonArray()), Vehicle[].class);
                                // Checked again because the camera may have started moving while
                                // the request was in flight.
                                if (updatesEnabled)
                                    updateVehicles(vehicles);
                            }
                        }
                    }
                });
            }

        } else {
            showNICSnackbar(liveTrackingLayout);
        }
    }
}
