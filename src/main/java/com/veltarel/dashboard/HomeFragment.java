/*
 * Runs the home dashboard screen: fleet status counts at the top, a Google map with one marker per
 * vehicle, and a bottom sheet with details and daily stats for one chosen vehicle. Counts flow
 * from onResume through loadDashboardSummary into showSummary, while vehicles flow from the map's
 * load callback, the refresh button or a mode switch through loadDevices into
 * updateVehicleMarkers. Choosing a vehicle by marker tap, arrow buttons or the target button leads
 * to showVehicleDetails, which in turn calls loadVehicleStats. The marker maps, selectedMarker and
 * selectedVehicle are shared by all of these paths. autoFollow chooses between the compact card
 * layout and the full map, and animationReady pauses marker refreshes while cycleMarker animates
 * the camera.
 */
package com.veltarel.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.activities.MainActivity;
import com.veltarel.adapter.SensorAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Dashboard;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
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

public class HomeFragment extends ToolbarFragment implements OnMapReadyCallback, View.OnClickListener {
    /**
     * Null until onMapReady runs. toggleMapMode, updateVehicleMarkers and the traffic button check
     * for null, but cycleMarker and the map switch button use it directly, so they rely on
     * onMapReady having run first.
     */
    GoogleMap googleMap;
    CameraUpdate lastCameraUpdate;
    LinearLayout vehicleInfoCard;
    LinearLayout controlsLayout;
    LinearLayout statLayout;
    CardView mapCardView;
    /**
     * Takes in a marker's position only when that marker is first created, so later moves of a
     * vehicle do not widen the bounds. build() throws IllegalStateException when no point has been
     * included, which is why fitMapBounds is only reached once markers exist.
     */
    final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Keyed by the value marker.getId() returns. The marker click listener, the info window and
     * cycleMarker all look vehicles up with the same key.
     */
    Map<String, Vehicle> vehiclesByTitle = new HashMap<>();
    /**
     * Vehicle ids in the order they were first seen. markerIndex indexes into this list, so this
     * order is the order the arrow buttons step through.
     */
    List<Integer> markerIds = new ArrayList<>();
    /**
     * Maps a vehicle id to its single marker. updateVehicleMarkers fills it together with
     * markerIds and reuses the marker on every later refresh.
     */
    Map<Integer, Marker> markersById = new HashMap<>();
    /**
     * cycleMarker clears this flag before animating the camera, and the animation's finish or
     * cancel callback sets it again. While it is false, loadDevices sends no request and
     * updateVehicleMarkers changes no marker.
     */
    boolean animationReady = true;
    BottomSheetBehavior bottomSheet;
    ImageView targetButton;
    ImageView dashboardRefreshButton;
    ImageView trafficButton;
    ImageView mapSwitchButton;
    ImageView deviceLeftButton;
    ImageView deviceRightButton;
    ImageView closeMapButton;
    TextView eagleTitleText;
    ImageView vehicleImage, ignitionImage, connectionImage, defenceImage;
    TextView deviceNameText, lastConnectionText,
            distanceText, drivesDurationText, stopsDurationText,
            topSpeedText, averageSpeedText, nameText, messageText, movingCountText, stoppedCountText, offlineCountText, inyardCountText,
            unitOfSpeedText, deviceStatusText, speedText, addressText;
    /**
     * Position in markerIds of the marker most recently chosen by cycleMarker.
     */
    private int markerIndex = 0;
    /**
     * When non-null, each device refresh calls updateMarker for this marker and skips
     * fitMapBounds. toggleMapMode and the target button clear it.
     */
    private Marker selectedMarker = null;
    private Vehicle selectedVehicle;
    private RecyclerView sensorRecyclerView;
    /**
     * Sensor names handed to every SensorAdapter that showVehicleDetails builds.
     */
    ArrayList<String> filterKeys = new ArrayList<>();
    private Parcelable layoutManagerState;
    RelativeLayout movingLayout, stoppedLayout, yardLayout, offlineLayout;
    Context context;
    /**
     * True means the compact card layout, false means the full-screen map. updateVehicleMarkers
     * also uses it to pick the marker icon size: 30x60 in compact mode and 40x80 on the full map.
     */
    boolean autoFollow = true;
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat dateFormat;
    /**
     * Both are set once, in onCreate, and are sent with every stats request.
     */
    String fromDate, toDate;

    /**
     * Steps the selection with wrap-around at both ends. With 3 ids, index 0 backward gives 2, and
     * index 2 forward gives 0. On an empty list the method returns at once, before the index moves
     * or animationReady is cleared.
     */
    private void cycleMarker(boolean backward) {
        if (markerIds.size() == 0) {
            return;
        }
        Log.e("AnimateMarker", "False");
        // The flag is cleared only after the empty check, so an empty list can never leave
        // refreshes blocked.
        animationReady = false;
        if (backward) {
            if (markerIndex <= 0) {
                markerIndex = markerIds.size() - 1;
            } else
                markerIndex--;

        } else {
            if (markerIndex >= markerIds.size() - 1) {
                markerIndex = 0;
            } else
                markerIndex++;
        }
        // This lookup always finds a marker, because updateVehicleMarkers adds each id to
        // markerIds and markersById at the same time.
        Marker marker = markersById.get(markerIds.get(markerIndex));
        selectedVehicle = vehiclesByTitle.get(marker.getId());
        marker.showInfoWindow();
        selectedMarker = marker;
        showVehicleDetails(selectedVehicle);
        // Zooms to level 14 over 1000 ms. Both onCancel and onFinish restore animationReady, so an
        // interrupted animation does not leave refreshes blocked.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(marker.getPosition(), 14)), 1000, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                animationReady = true;
            }

            @Override
            public void onFinish() {
                animationReady = true;
                Log.e("AnimateMarker", "True");
            }
        });
    }
    /**
     * Redraws the followed marker from fresh vehicle data and keeps the map on it. Latitude and
     * longitude must parse as doubles; the caller has already skipped vehicles with blank
     * coordinates. The icon always uses the full-map size of 40x80, whatever the current mode.
     */
    private void updateMarker(Marker selectedMarker, Vehicle vehicle) {
        this.selectedVehicle = vehicle;
        double latitude = Double.parseDouble(vehicle.getLatitude());
        double longitude = Double.parseDouble(vehicle.getLongitude());
        selectedMarker.setPosition(new LatLng(latitude, longitude));
        selectedMarker.setRotation(vehicle.getAngle());
        if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
            String icon_file = vehicle.getIcon_file();
            // Drops the extension, e.g. "truck.png" gives "truck".
            String filename = AppUtils.withoutExtension(icon_file);
            selectedMarker.setIcon(AppUtils.createMarkerIcon(context, filename, 40, 80));
        } else {
            AppUtils.setMarkerIcon(context, selectedMarker, vehicle.getState(), 40, 80);
        }
        // Calling showInfoWindow again rebuilds an open window's contents from the new data. A
        // window that is not open stays closed.
        if (selectedMarker.isInfoWindowShown()) {
            selectedMarker.showInfoWindow();
        }
        // This also runs loadVehicleStats, so each refresh of the followed vehicle sends a new
        // stats request.
        showVehicleDetails(selectedVehicle);
        // newLatLng pans the camera and keeps the current zoom, unlike cycleMarker, which sets
        // zoom 14.
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.valueOf(vehicle.getLatitude()), Double.valueOf(vehicle.getLongitude()))), 1000, null);
    }

    /**
     * fit the map bounds to the available data
     */
    private void fitMapBounds() {
        // Requires at least one included point, otherwise build() throws.
        LatLngBounds bounds = boundsBuilder.build();
        int width = mapCardView.getWidth();
        int height = mapCardView.getHeight();
        // For example, a card 1000 px wide gives 100 px of padding on each side.
        int padding = (int) (width * 0.1); // offset from edges of the map in pixels
        // When the card is 350 px tall or less, the camera stays where it is, but the sheet below
        // is still collapsed.
        if (height > 350) {
            lastCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            googleMap.animateCamera(lastCameraUpdate);
        }
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Lays out the screen to match autoFollow, so callers set autoFollow before calling this. The
     * true branch returns to the compact card and drops any selection, and the false branch opens
     * the full map with its controls.
     */
    public void toggleMapMode() {
        if (autoFollow) {
            show(statLayout);
            deviceLeftButton.setVisibility(View.GONE);
            deviceRightButton.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
            closeMapButton.setVisibility(View.GONE);
            eagleTitleText.setVisibility(View.GONE);
            targetButton.setSelected(false);
            // Clearing selectedMarker stops updateVehicleMarkers from following this vehicle, and
            // the next refresh fits all markers again.
            if (selectedMarker != null) {
                selectedMarker.hideInfoWindow();
                selectedMarker = null;
            }
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            ((ViewGroup.MarginLayoutParams)
                    mapCardView.
                            getLayoutParams()).
                    setMargins(32, 20, 32, 30);
            mapCardView.requestLayout();
            mapCardView.setRadius(15f);
            if (googleMap != null) {
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
            }
        } else {

            ((ViewGroup.MarginLayoutParams)
                    mapCardView.
                            getLayoutParams()).
                    setMargins(0, 0, 0, 0);
            mapCardView.requestLayout();
            mapCardView.setRadius(0);
            if (googleMap != null) {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setMapToolbarEnabled(true);
            }
            closeMapButton.setVisibility(View.VISIBLE);
            deviceLeftButton.setVisibility(View.VISIBLE);
            deviceRightButton.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
            eagleTitleText.setVisibility(View.VISIBLE);
            hide(statLayout);
        }
        // Reloads the devices so updateVehicleMarkers redraws every icon at the size for the new
        // mode. Nothing is reloaded while an animation is running or when no connection is
        // available.
        loadDevices();
    }

    public void hide(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Writes the four status counts as plain numbers into the tiles that open the filtered vehicle
     * lists.
     */
    public void showSummary(Dashboard.Summary summary) {
        movingCountText.setText(String.valueOf(summary.getMoving()));
        stoppedCountText.setText(String.valueOf(summary.getStopped()));
        offlineCountText.setText(String.valueOf(summary.getOffline()));
        inyardCountText.setText(String.valueOf(summary.getInyard()));
    }

    /**
     * The vehicle must be non-null. Without an icon_file the picture is the car of the vehicle's
     * state. Each call also starts a stats request.
     */
    public void showVehicleDetails(Vehicle vehicle) {
        if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
            String icon_file = vehicle.getIcon_file();
            String filename = AppUtils.withoutExtension(icon_file);
            vehicleImage.setImageResource(AppUtils.getDrawableId(context, filename));

        } else {
            vehicleImage.setImageResource(AppUtils.getCarIconResource(context, vehicle.getState()));
        }
        deviceNameText.setText(vehicle.getName());
        lastConnectionText.setText(vehicle.getDt_tracker());
        speedText.setText(vehicle.getSpeed());
        deviceStatusText.setText(vehicle.getStatus());
        addressText.setText(vehicle.getAddress());
        unitOfSpeedText.setText(vehicle.getUnit_of_speed());

        // The list's scroll state is saved before the adapter is swapped and restored afterwards,
        // so the horizontal sensor list keeps its position when the same vehicle refreshes.
        layoutManagerState = sensorRecyclerView.getLayoutManager().onSaveInstanceState();

        SensorAdapter adapter = new SensorAdapter(context, vehicle, filterKeys);
        sensorRecyclerView.setAdapter(adapter);
        sensorRecyclerView.getLayoutManager().onRestoreInstanceState(layoutManagerState);

        // Only the value 1 counts as ignition on; any other value shows the off icon.
        if (vehicle.getIgnition_status() == 1) {
            ignitionImage.setImageResource(R.drawable.ic_iginition_on);
        } else {
            ignitionImage.setImageResource(R.drawable.ic_iginition_off);
        }
        if (vehicle.getDefence() == 1) {
            defenceImage.setVisibility(View.VISIBLE);
        } else {
            defenceImage.setVisibility(View.GONE);
        }
        // Connection 2 shows green, 1 shows orange, and any other value shows grey.
        if (vehicle.getConnection() == 2) {
            connectionImage.setImageResource(R.drawable.connection_green);
        } else if (vehicle.getConnection() == 1) {
            connectionImage.setImageResource(R.drawable.connection_orange);
        } else {
            connectionImage.setImageResource(R.drawable.connection_grey);
        }
        loadVehicleStats(vehicle);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Configures the map and registers every map listener. The first device load waits for the
        // map to finish loading.
        this.googleMap = googleMap;
        // a stored satellite setting is shown as hybrid
        if (AppUtils.getMapType(context) == 2) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else
            this.googleMap.setMapType(AppUtils.getMapType(context));

        // The first load of vehicles runs only after the map has finished loading. Later loads
        // come from the refresh button and from toggleMapMode.
        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                loadDevices();
            }
        });
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setBuildingsEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // A tap on the map while the card still has rounded corners, that is in compact mode,
        // switches to the full map. Any tap also collapses an expanded sheet.
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mapCardView.getRadius() > 0) {
                    autoFollow = false;
                    toggleMapMode();
                }
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // When the sheet is not expanded, a tap switches to the full map, selects this marker and
        // opens its details. When the sheet is already expanded, only selectedVehicle changes and
        // selectedMarker keeps its old value.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                selectedVehicle = vehiclesByTitle.get(marker.getId());
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    autoFollow = false;
                    toggleMapMode();
                    selectedVehicle = vehiclesByTitle.get(marker.getId());
                    selectedMarker = marker;
                    showVehicleDetails(selectedVehicle);
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                // Returning false keeps the map's default marker behaviour, which opens the info
                // window and centres the camera on the marker.
                return false;
            }
        });

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                // Because getInfoWindow returns null, the map draws its default window frame
                // around the view built here.
                View mWindow = getLayoutInflater().inflate(R.layout.eagle_marker_infowindow_view, null);
                TextView txtDeviceName = mWindow.findViewById(R.id.txt_device);
                txtDeviceName.setVisibility(View.VISIBLE);
                TextView txtDeviceStatus = mWindow.findViewById(R.id.txt_device_status);
                TextView txtDeviceTime = mWindow.findViewById(R.id.txt_device_time);
                TextView txtDeviceTarget = mWindow.findViewById(R.id.txt_device_target);
                txtDeviceTarget.setVisibility(View.VISIBLE);
                TextView txtDeviceIgnition = mWindow.findViewById(R.id.txt_device_ignition);

                // A selected vehicle takes precedence, so the tapped marker's own vehicle is shown
                // only when nothing is selected.
                Vehicle vehicle = selectedVehicle;
                if (vehicle == null) {
                    vehicle = vehiclesByTitle.get(marker.getId());
                }

                if (vehicle != null) {
                    txtDeviceName.setText(vehicle.getName());
                    txtDeviceStatus.setText(vehicle.getStatus());
                    txtDeviceTime.setText(vehicle.getDt_tracker());
                    txtDeviceTarget.setText(vehicle.getInfo());
                    if (vehicle.getIgnition_status() == 1) {
                        txtDeviceIgnition.setText("On");
                    } else {
                        txtDeviceIgnition.setText("Off");
                    }
                }
                return mWindow;
            }

            @Override
            public View getInfoWindow(Marker marker) {

                return null;
            }
        });


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is used by every AppUtils call and API callback in this class. onAttach
        // runs before onCreate and onCreateView.
        this.context = context;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_dashboard_target:
                // The target button toggles its own selected state, and its icon follows that
                // state.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    targetButton.setImageResource(R.drawable.ic_target_press);

                } else {
                    targetButton.setImageResource(R.drawable.ic_target_normal);
                }

                // With a selection, the button releases it and zooms out to all markers. Without
                // one, it resets markerIndex to 0 and steps forward, so with 3 markers index 1 is
                // chosen, and with a single marker index 0.
                if (selectedMarker != null) {
                    fitMapBounds();
                    selectedMarker.hideInfoWindow();
                    selectedMarker = null;
                } else {
                    markerIndex = 0;
                    cycleMarker(false);
                }

                break;
            case R.id.img_dashboard_refresh:
                loadDevices();
                break;

            case R.id.image_traffic:

                if (googleMap != null) {
                    // Traffic is enabled when the button is not yet selected, and the button is
                    // then marked selected, so the traffic layer always matches the new selected
                    // state.
                    googleMap.setTrafficEnabled(!v.isSelected());
                }
                v.setSelected(!v.isSelected());
                break;

            // Steps backward through markerIds and leaves compact mode's following state by
            // clearing autoFollow. toggleMapMode is not called here.
            case R.id.device_left:
                targetButton.setImageResource(R.drawable.ic_target_press);
                targetButton.setSelected(v.isSelected());
                cycleMarker(true);
                autoFollow = false;
                break;

            case R.id.device_right:
                targetButton.setImageResource(R.drawable.ic_target_press);
                targetButton.setSelected(v.isSelected());
                cycleMarker(false);
                autoFollow = false;
                break;

            case R.id.img_map_switch:
                // A selected button means satellite is showing, so a press goes back to normal.
                // Either way the state is flipped afterwards.
                if (v.isSelected()) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }

                v.setSelected(!v.isSelected());
                break;
            case R.id.imgCloseMap:
                // Goes back to the compact card, which also clears the selection.
                autoFollow = true;
                toggleMapMode();
                break;

            // All four status tiles open the vehicle list filtered by a status string. They differ
            // only in that string. Each tile replaces frameLayout, adds the change to the back
            // stack and selects the vehicles item in MainActivity's bar.
            case R.id.reltvMoving:
                Bundle bundle = new Bundle();
                bundle.putBoolean("byOther", true);
                bundle.putString("status", "moving");

                VehicleListFragment vehicleListFragment = new VehicleListFragment();

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                vehicleListFragment.setArguments(bundle);
                transaction.replace(R.id.frameLayout, vehicleListFragment, "vehicle_list");
                transaction.addToBackStack(null);
                transaction.commit();
                ((MainActivity) getActivity()).lockNavigationAndGetBar(true).setSelectedItemId(R.id.navigation_vehicles);
                break;
            case R.id.reltvOffline:
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("byOther", true);
                bundle2.putString("status", "offline");

                VehicleListFragment vehicleListFragment2 = new VehicleListFragment();
                FragmentTransaction transaction2 = getActivity().getSupportFragmentManager().beginTransaction();
                vehicleListFragment2.setArguments(bundle2);
                transaction2.replace(R.id.frameLayout, vehicleListFragment2, "vehicle_list");
                transaction2.addToBackStack(null);
                transaction2.commit();
                ((MainActivity) getActivity()).lockNavigationAndGetBar(true).setSelectedItemId(R.id.navigation_vehicles);

                break;
            case R.id.reltvStopped:

                Bundle bundle3 = new Bundle();
                bundle3.putBoolean("byOther", true);
                bundle3.putString("status", "stopped");

                VehicleListFragment vehicleListFragment3 = new VehicleListFragment();
                FragmentTransaction transaction3 = getActivity().getSupportFragmentManager().beginTransaction();
                vehicleListFragment3.setArguments(bundle3);
                transaction3.replace(R.id.frameLayout, vehicleListFragment3, "vehicle_list");
                transaction3.addToBackStack(null);
                transaction3.commit();
                ((MainActivity) getActivity()).lockNavigationAndGetBar(true).setSelectedItemId(R.id.navigation_vehicles);

                break;
            case R.id.reltvYard:


                Bundle bundle4 = new Bundle();
                bundle4.putBoolean("byOther", true);
                bundle4.putString("status", "in_yard");

                VehicleListFragment vehicleListFragment4 = new VehicleListFragment();
                FragmentTransaction transaction4 = getActivity().getSupportFragmentManager().beginTransaction();
                vehicleListFragment4.setArguments(bundle4);
                transaction4.replace(R.id.frameLayout, vehicleListFragment4, "vehicle_list");
                transaction4.addToBackStack(null);
                transaction4.commit();
                ((MainActivity) getActivity()).lockNavigationAndGetBar(true).setSelectedItemId(R.id.navigation_vehicles);

                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the clock to midnight today. With the date-only pattern, fromDate and toDate are
        // both today's date string, so stats cover the current day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        fromDate = dateFormat.format(calendar.getTime());
        toDate = dateFormat.format(calendar.getTime());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds every view and listener. The map is then requested asynchronously, and onMapReady
        // runs later.
        View contentView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        movingLayout = contentView.findViewById(R.id.reltvMoving);
        movingLayout.setOnClickListener(this);
        offlineLayout = contentView.findViewById(R.id.reltvOffline);
        offlineLayout.setOnClickListener(this);
        stoppedLayout = contentView.findViewById(R.id.reltvStopped);
        stoppedLayout.setOnClickListener(this);
        yardLayout = contentView.findViewById(R.id.reltvYard);
        yardLayout.setOnClickListener(this);

        closeMapButton = contentView.findViewById(R.id.imgCloseMap);
        closeMapButton.setOnClickListener(this);
        eagleTitleText = contentView.findViewById(R.id.txt_eagle_titel);

        messageText = contentView.findViewById(R.id.txt_message);
        messageText.setText(AppUtils.getGreetingForTime());

        nameText = contentView.findViewById(R.id.txt_name);
        // Shows the name of the stored user that matches the saved API token.
        nameText.setText(AppUtils.getUser(context, AppUtils.getApiToken(context)).getName());

        float width = nameText.getPaint().measureText("Tianjin, China");
        // The gradient runs across the measured width of a sample text, and the MIRROR mode
        // repeats it back and forth beyond that width.
        Shader textShader = new LinearGradient(0, 0, width, nameText.getTextSize(),
                new int[]{
                        Color.parseColor("#412FFA"),
                        Color.parseColor("#493493"),

                },
                null, Shader.TileMode.MIRROR);

        nameText.getPaint().setShader(textShader);
        controlsLayout = contentView.findViewById(R.id.linearControls);
        movingCountText = contentView.findViewById(R.id.txt_moving_device);
        offlineCountText = contentView.findViewById(R.id.txt_offline_device);
        stoppedCountText = contentView.findViewById(R.id.txt_stopped_device);
        inyardCountText = contentView.findViewById(R.id.txt_inyard_device);
        statLayout = contentView.findViewById(R.id.linearToStat);

        RecyclerView.LayoutManager lm = new LinearLayoutManager(context);
        ((LinearLayoutManager) lm).setOrientation(RecyclerView.HORIZONTAL);

        // Adds the sensor names each time the view is created.
        filterKeys.add("odometer");
        filterKeys.add("ignition");
        filterKeys.add("network");
        filterKeys.add("ac");
        filterKeys.add("fuel");
        filterKeys.add("parking");
        filterKeys.add("temp");
        filterKeys.add("door");
        filterKeys.add("charging");
        filterKeys.add("battery");


        vehicleInfoCard = contentView.findViewById(R.id.vehicleinfoCard);
        // The info card acts as a bottom sheet and starts collapsed. Its callback has no effect.
        bottomSheet = BottomSheetBehavior.from(vehicleInfoCard);
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }


        });
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        targetButton = contentView.findViewById(R.id.img_dashboard_target);
        dashboardRefreshButton = contentView.findViewById(R.id.img_dashboard_refresh);
        targetButton.setOnClickListener(this);
        dashboardRefreshButton.setOnClickListener(this);
        trafficButton = contentView.findViewById(R.id.image_traffic);
        mapSwitchButton = contentView.findViewById(R.id.img_map_switch);
        mapSwitchButton.setOnClickListener(this);
        trafficButton.setOnClickListener(this);
        ignitionImage = contentView.findViewById(R.id.image_ignition_status);
        defenceImage = contentView.findViewById(R.id.img_defence);
        connectionImage = contentView.findViewById(R.id.img_connection_status);
        deviceNameText = contentView.findViewById(R.id.txt_device);
        lastConnectionText = contentView.findViewById(R.id.txt_last_connection);
        speedText = contentView.findViewById(R.id.txt_device_speed);

        deviceStatusText = contentView.findViewById(R.id.txt_device_status);
        addressText = contentView.findViewById(R.id.txt_device_address);

        unitOfSpeedText = contentView.findViewById(R.id.txt_unit_of_speed);

        distanceText = contentView.findViewById(R.id.txt_distance_travelled);
        drivesDurationText = contentView.findViewById(R.id.txt_drives_duration);
        stopsDurationText = contentView.findViewById(R.id.txt_stops_duration);
        topSpeedText = contentView.findViewById(R.id.txt_top_speed);
        averageSpeedText = contentView.findViewById(R.id.txt_average_speed);

        vehicleImage = contentView.findViewById(R.id.image);
        vehicleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        deviceLeftButton = contentView.findViewById(R.id.device_left);
        deviceLeftButton.setOnClickListener(this);
        deviceRightButton = contentView.findViewById(R.id.device_right);
        deviceRightButton.setOnClickListener(this);

        RelativeLayout trackingLayout = contentView.findViewById(R.id.activity_live_tracking);
        sensorRecyclerView = contentView.findViewById(R.id.sensor_recycler_view);
        // The sensor list scrolls horizontally. showVehicleDetails saves and restores this layout
        // manager's state around each adapter swap.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        sensorRecyclerView.setLayoutManager(layoutManager);

        ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(this);

        mapCardView = contentView.findViewById(R.id.mapCardView);

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the status counts each time the fragment comes back to the foreground.
        loadDashboardSummary();
    }

    /**
     * Creates or moves one marker per vehicle and keeps the lookup maps current. It does nothing
     * while the map is missing, the array is null or empty, or animationReady is false.
     */
    public void updateVehicleMarkers(Vehicle[] vehicles) {

        if (vehicles == null || vehicles.length <= 0 || googleMap == null || !animationReady) {
            return;
        }

        for (int i = 0; i < vehicles.length; i++) {
            Vehicle vehicle = vehicles[i];
            final int id = vehicle.getId();

            // Vehicles with a null or blank coordinate are skipped and keep whatever marker they
            // already have.
            if (!animationReady || vehicle.getLongitude() == null || vehicle.getLongitude().trim().length() <= 0 || vehicle.getLatitude() == null || vehicle.getLatitude().trim().length() <= 0) {
                continue;
            }
            // Coordinates that are not blank must be numeric, otherwise parseDouble throws
            // NumberFormatException.
            double latitude = Double.parseDouble(vehicle.getLatitude());
            double longitude = Double.parseDouble(vehicle.getLongitude());
            final LatLng latLng = new LatLng(latitude, longitude);
            Marker marker = markersById.get(id);
            // A vehicle seen for the first time gets a marker, a place in the bounds and a place
            // at the end of the cycling order.
            if (marker == null) {
                marker = googleMap.addMarker(new MarkerOptions().position(latLng));
                boundsBuilder.include(marker.getPosition());
                markersById.put(id, marker);
                markerIds.add(id);
            }

            if (animationReady) {
                marker.setRotation(vehicle.getAngle());
                marker.setPosition(latLng);
                // The marker is remapped to the latest Vehicle object on every refresh, so clicks
                // and info windows read fresh data.
                vehiclesByTitle.put(marker.getId(), vehicle);
                if (autoFollow) {
                    // if there is unique icon for vehicle
                    if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
                        String icon_file = vehicle.getIcon_file();
                        String filename = AppUtils.withoutExtension(icon_file);
                        // First tries the named icon at compact size. Only when that gives null
                        // does it load the vehicle's icon path from the base URL.
                        if (AppUtils.createMarkerIcon(context, filename, 30, 60) != null)
                            marker.setIcon(AppUtils.createMarkerIcon(context, filename, 30, 60));
                        else {

                            Picasso.with(context)
                                    .load(AppUtils.getBaseUrl(context) + vehicle.getIcon())
                                    .into(new Target() {
                                        @Override
                                        public void onBitmapFailed(Drawable drawable) {
                                            // While loading, and again if the load fails, the
                                            // marker shows the icon for the vehicle's state. The
                                            // marker is looked up by id when the callback runs.
                                            AppUtils.setMarkerIcon(context, markersById.get(id), vehicle.getState(), 30, 60);

                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable drawable) {
                                            AppUtils.setMarkerIcon(context, markersById.get(id), vehicle.getState(), 30, 60);

                                        }

                                        @Override
                                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                            // The downloaded bitmap is scaled to 80x80 with
                                            // filtering off before it becomes the marker icon.
                                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, false);
                                            markersById.get(id).setIcon(BitmapDescriptorFactory.fromBitmap(scaledBitmap));
                                        }

                                    });

                        }

                    } else {
                        // if there is no unique icon for vehicle

                        AppUtils.setMarkerIcon(context, marker, vehicle.getState(), 30, 60);
                    }
                } else {
                    // On the full map, icons are drawn at 40x80 with no download fallback.
                    if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
                        String icon_file = vehicle.getIcon_file();
                        String filename = AppUtils.withoutExtension(icon_file);
                        marker.setIcon(AppUtils.createMarkerIcon(context, filename, 40, 80));
                    } else {
                        AppUtils.setMarkerIcon(context, marker, vehicle.getState(), 40, 80);
                    }
                }

                // When this vehicle is the one being followed, updateMarker also moves the camera
                // and refreshes the detail panel.
                if (selectedMarker != null && vehiclesByTitle.get(selectedMarker.getId()).getId() == id)
                    updateMarker(selectedMarker, vehicle);
            }

        }
        // The view is fitted to all markers only when nothing is selected.
        if (selectedMarker == null && !markerIds.isEmpty()) {
            fitMapBounds();
        }
    }

    /**
     * Requests the home statistics with the bearer token and device id, and passes the "summary"
     * object to showSummary.
     */
    public void loadDashboardSummary() {

        FleetService fleetService = ApiClient.createService(FleetService.class);
        String api_token = "Bearer " + AppUtils.getApiToken(context);
        String android_id = AppUtils.getAndroidId(context);
        fleetService.getHomeStats(api_token, android_id).enqueue(new ApiCallback<JsonObject>(context, true, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jr = response.body();
                jr.toString();
                if (AppUtils.isSuccessResponse(jr, context)) {
                    if (AppUtils.hasValidField(jr, "summary")) {
                        // The summary is converted back to JSON text and then parsed into
                        // Dashboard.Summary.
                        Dashboard.Summary sum = AppUtils.fromJson(AppUtils.toJson(jr.get("summary").getAsJsonObject()), Dashboard.Summary.class);
                        showSummary(sum);
                    }
                }
            }

            @Override
            protected void onNetworkFailure(@NonNull Throwable t) {
                String err = t.getMessage();
            }

            @Override
            protected void onApiError(@NonNull Response<JsonObject> response) {
                JsonObject jr = response.body();
            }


        });

    }

    /**
     * Fills the five daily stat fields for one vehicle, using the dates fixed in onCreate.
     */
    public void loadVehicleStats(final Vehicle vehicle) {

        FleetService fleetService = ApiClient.createService(FleetService.class);
        String api_token = "Bearer " + AppUtils.getApiToken(context);

        fleetService.getDeviceStats(api_token, vehicle.getId(), fromDate, toDate)
                .enqueue(new ApiCallback<JsonObject>(context, true, false) {
                    @Override
                    protected void onSuccess(Response<JsonObject> response) {

                        JsonObject jr = response.body();
                        if (AppUtils.isSuccessResponse(jr, context)) {
                            // Each field is shown as the server sent it, or as "NA" when the field
                            // is missing or not valid.
                            if (AppUtils.hasValidField(jr, "distance_travelled")) {
                                distanceText.setText(jr.get("distance_travelled").getAsString());
                            } else {
                                distanceText.setText("NA");
                            }
                            if (AppUtils.hasValidField(jr, "drives_duration")) {
                                drivesDurationText.setText(jr.get("drives_duration").getAsString());
                            } else {
                                drivesDurationText.setText("NA");
                            }
                            if (AppUtils.hasValidField(jr, "stops_duration")) {
                                stopsDurationText.setText(jr.get("stops_duration").getAsString());
                            } else {
                                stopsDurationText.setText("NA");
                            }
                            if (AppUtils.hasValidField(jr, "top_speed")) {
                                topSpeedText.setText(jr.get("top_speed").getAsString());
                            } else {
                                topSpeedText.setText("NA");
                            }
                            if (AppUtils.hasValidField(jr, "avg_speed")) {
                                averageSpeedText.setText(jr.get("avg_speed").getAsString());
                            } else {
                                averageSpeedText.setText("NA");
                            }

                        } else {
                            distanceText.setText("NA");
                            drivesDurationText.setText("NA");
                            stopsDurationText.setText("NA");
                            topSpeedText.setText("NA");
                            averageSpeedText.setText("NA");
                        }
                        // In full-map mode, the sheet opens once the stats arrive. In compact mode
                        // it is left as it is.
                        if (!autoFollow) {
                            if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }
                    }

                    @Override
                    protected void onNetworkFailure(@NonNull Throwable t) {
                    }

                    @Override
                    protected void onApiError(@NonNull Response<JsonObject> response) {
                    }
                });

    }

    /**
     * Fetches every vehicle and passes it to updateVehicleMarkers. It sends no request when no
     * connection is available or while a camera animation is running.
     */
    public void loadDevices() {

        if (AppUtils.isInternetAvailable() && animationReady) {
            FleetService fleetService = ApiClient.createService(FleetService.class);
            String api_token = "Bearer " + AppUtils.getApiToken(context);
            api_token = "Bearer " + AppUtils.getApiToken(context);
            String android_id = AppUtils.getAndroidId(context);
            fleetService.getDevices(api_token, android_id, 1).enqueue(new ApiCallback<JsonObject>(context, true, false) {

                @Override
                protected void onSuccess(Response<JsonObject> response) {

                    JsonObject jr = response.body();
                    if (AppUtils.isSuccessResponse(jr, context)) {
                        if (AppUtils.hasValidField(jr, "devices")) {
                            Vehicle[] devices = AppUtils.fromJson(AppUtils.toJson(jr.get("devices").getAsJsonArray()), Vehicle[].class);
                            // animationReady is checked again on arrival, because the arrow
                            // buttons can start an animation while the request is still pending.
                            if (animationReady) {
                                updateVehicleMarkers(devices);
                            }
                        }
                    }

                }

                @Override
                protected void onNetworkFailure(@NonNull Throwable t) {
                }

                @Override
                protected void onApiError(@NonNull Response<JsonObject> response) {
                }
            });
        }
    }

}
