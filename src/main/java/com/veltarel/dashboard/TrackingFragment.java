/*
 * Shows one vehicle on a Google map with a bottom-sheet info card, and keeps the view current by
 * polling a fleet API. onCreateView reads the vehicle from the hosting intent's "device" extra and
 * wires the views. onMapReady configures the map and starts two timers: every 10 s the position
 * task replaces the vehicle from the track response, rebuilds the sensor list and calls
 * setMarkerPosition, and every 2 min the stats task refreshes today's totals. setMarkerPosition
 * moves the camera and hands the marker to animateMarker, which glides it over 10 s and appends
 * each frame to the route polyline. Both timer tasks post their work to handlers, so requests
 * start and views change off the Timer thread; onPause stops the timers and GPS, and onResume
 * restarts polling.
 */
package com.veltarel.dashboard;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veltarel.activities.LockActivity;
import com.veltarel.activities.ReachabilityActivity;
import com.veltarel.adapter.SensorAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AddressDialog;
import com.veltarel.util.AppUtils;
import com.veltarel.util.RemoteCommands;
import com.veltarel.util.dialog.NearbyPlacesDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.google.gson.JsonObject;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

/**
 * Acts as the click listener for every button registered in onCreateView, as the map-ready
 * callback, and as the GPS listener whose fixes land in lastLocation.
 */
public class TrackingFragment extends ToolbarFragment implements View.OnClickListener, OnMapReadyCallback, LocationListener {

    /**
     * Set in onAttach; every API call, resource lookup and image load in this class goes through
     * it.
     */
    Context context;
    TextView deviceNameText, lastConnectionText, addressText;
    TextView speedText, statusText, speedUnitText;
    TextView distanceTravelledText, drivesDurationText, stopsDurationText, topSpeedText, averageSpeedText;
    /**
     * Coordinate strings from the last poll that carried both values; they stay null until then,
     * so the fine-address button does nothing before the first such poll.
     */
    String lat,lng;
    /**
     * Starts as the parcelable from the intent extras; each successful position poll replaces it
     * with a new object parsed from the response, and clicks, the info window and the stats task
     * read whichever object is current.
     */
    private Vehicle vehicle;
    LinearLayout vehicleInfoCard;
    ImageView trafficButton, mapSwitchButton, ignitionImage;
    /**
     * Shared options: the constructor fixes a 5 px blue geodesic style, and addRoutePolyline adds
     * the first point before building the line from them.
     */
    PolylineOptions polylineOptions;
    /**
     * Created once, on the first position with coordinates; every animation frame appends a point
     * to it.
     */
    Polyline line;
    ImageView connectionImage;
    ImageView vehicleImage,defenceImage;
    /**
     * Created with no looper argument, so it binds to the thread that builds the fragment; the
     * position task posts to it so the request and all view updates run there instead of on the
     * Timer thread.
     */
    final Handler mainHandler = new Handler();
    /**
     * Flipped only through toggleMenu, which stores the value rotateView returns.
     */
    private boolean menuOpen;
    private FloatingActionButton nearByFab, fineAddressFab, antitheftFab,
            shareLocationFab, locateFab, lockFab, followFab, directionFab, destinationFab;
    private GoogleMap googleMap;
    BottomSheetBehavior bottomSheet;

    public TrackingFragment() {
        polylineOptions = new PolylineOptions();
        polylineOptions.width(5);
        polylineOptions.color(Color.BLUE);
        polylineOptions.geodesic(true);

    }
    private LinearLayout nearByLayout, fineAddressLayout, antitheftLayout, shareLocationLayout, locateLayout, lockLayout, directionLayout,followLayout,destinationLayout;
    private RecyclerView sensorRecyclerView;
    private View backDrop;
    FloatingActionButton moreFab;
    /**
     * Plays the same role for the stats task as mainHandler does for the position task.
     */
    final Handler statsHandler=new Handler();
    /**
     * Both hold the same day, formatted as yyyy-MM-dd in onCreate; the stats request widens them
     * to 00:00:00 and 23:59:59, covering that whole day.
     */
    String toDate,fromDate;
    SimpleDateFormat dateFormat;
    boolean vehicleLoaded;
    /**
     * A fresh TimerTask is built on every start because a TimerTask can be scheduled only once.
     */
    TimerTask positionTask,statsTask;
    /**
     * Null until the first position with coordinates; the follow button checks it before using the
     * marker's position.
     */
    Marker vehicleMarker;
    /**
     * Scroll state of the sensor list, saved just before its adapter is replaced and restored
     * right after.
     */
    private Parcelable layoutState;
    /**
     * True until the first position with coordinates creates the marker and the route polyline;
     * later polls only re-icon and animate that marker.
     */
    boolean firstLoad = true;

    /**
     * Ignition, icon, defence, connection and angle are read from the field vehicle, and the text
     * rows from the parameter; the position task passes the field itself, so both name the same
     * object. With a null latLng only the card changes. The marker argument is used only on later
     * polls, where it is animated to latLng.
     */
    public void setMarkerPosition(Vehicle vehicle, Marker marker, LatLng latLng, boolean isRefreshed) {

        if (this.vehicle.getIgnition_status() == 1) {
            ignitionImage.setImageResource(R.drawable.ic_iginition_on);
        } else {
            ignitionImage.setImageResource(R.drawable.ic_iginition_off);
        }

        // With no icon file name the card image keeps whatever it showed before; otherwise a
        // bundled drawable is tried first, then the remote icon, then the state icon.
        if (this.vehicle.getIcon_file() != null && this.vehicle.getIcon_file().trim().length() > 0) {

            // The name up to the last dot, if any, is looked up as a resource, so "car.png"
            // becomes "car".
            String fileNameWithOutExt = AppUtils.withoutExtension(this.vehicle.getIcon_file());

            // A positive id means a bundled drawable with that name exists; it is drawn scaled to
            // 80×80.
            if(AppUtils.getDrawableId(context, fileNameWithOutExt) > 0) {

                vehicleImage.setImageBitmap(AppUtils.createScaledDrawableBitmap(context, fileNameWithOutExt, 80, 80));

            } else if (this.vehicle.getIcon() != null) {

                String iconfile = this.vehicle.getIcon();
                iconfile = AppUtils.getFullUrl(context, iconfile);

                // The remote icon path is turned into a full URL; if loading fails, Glide shows
                // the icon chosen for the vehicle's state.
                Glide.with(context).load(iconfile).apply(new RequestOptions().error(AppUtils.getCarIconResource(context, this.vehicle.getState()))).into(vehicleImage);
            } else {
                Glide.with(context).load(AppUtils.getCarIconResource(context, this.vehicle.getState())).apply(new RequestOptions().error(AppUtils.getCarIconResource(context, this.vehicle.getState()))).into(vehicleImage);

            }
        }
        // The text rows come from the parameter, so a caller passing another object would show its
        // text next to this.vehicle's icons.
        deviceNameText.setText(vehicle.getName());
        lastConnectionText.setText(vehicle.getDt_tracker());
        speedText.setText(vehicle.getSpeed());
        statusText.setText(vehicle.getStatus());
        addressText.setText(vehicle.getAddress());
        speedUnitText.setText(vehicle.getUnit_of_speed());
        if(this.vehicle.getDefence()==1){
            defenceImage.setVisibility(View.VISIBLE);
        }else{
            defenceImage.setVisibility(View.GONE);
        }
        // Connection 2 shows green, 1 shows orange, and any other value, including 0, shows grey.
        if (this.vehicle.getConnection() == 2) {
            connectionImage.setImageResource(R.drawable.connection_green);
        } else if (this.vehicle.getConnection() == 1) {
            connectionImage.setImageResource(R.drawable.connection_orange);
        } else {
            connectionImage.setImageResource(R.drawable.connection_grey);
        }

        if (latLng != null) {
            // In follow mode the camera fits every point ever added to boundsBuilder plus the
            // phone's last fix, with 220 px padding. The builder is never cleared, so once the
            // vehicle has moved several kilometres the view still spans its starting point.
            if(followFab.isSelected()) {
                if (lastLocation != null) {
                    boundsBuilder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                }
                boundsBuilder.include(latLng);
                LatLngBounds bounds = boundsBuilder.build();
                int padding = 220;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                googleMap.animateCamera(cu);
            } else {
                // Outside follow mode the camera pans without a zoom change over 10 000 ms, the
                // same length as the marker animation and the poll interval, so the camera and the
                // marker arrive together.
                CameraUpdate cu = CameraUpdateFactory.newLatLng(latLng);
                googleMap.animateCamera(cu, 10 * 1000, null);
            }
            if (firstLoad) {
                // Issued after the pan or fit above, so this zoom-15 view on the vehicle is the
                // camera move requested last on first load.
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                googleMap.animateCamera(cu);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.flat(true);
                vehicleMarker = googleMap.addMarker(markerOptions);
                // Centre anchor, so the flat marker rotates about its middle and sits on the exact
                // coordinate.
                vehicleMarker.setAnchor(0.5f, 0.5f);
                vehicleMarker.setRotation(this.vehicle.getAngle());

                // mapInteracting flips with every tap on the map or the marker; while it is true
                // each poll reopens the info window with fresh content.
                if (mapInteracting) {
                    vehicleMarker.showInfoWindow();
                }
                // Same icon order as the card: the bundled drawable, then the remote icon through
                // Picasso. If there is no drawable and getIcon is null, no icon is set here and
                // the marker keeps the default pin.
                if (this.vehicle.getIcon_file() != null && this.vehicle.getIcon_file().trim().length() > 0) {

                    String fileNameWithOutExt = AppUtils.withoutExtension(this.vehicle.getIcon_file());

                    if(AppUtils.createMarkerIcon(context, fileNameWithOutExt, 80, 80) != null) {

                        vehicleMarker.setIcon(AppUtils.createMarkerIcon(context, fileNameWithOutExt, 80, 80));
                    } else if (this.vehicle.getIcon() != null) {
                        // onPrepareLoad puts the state icon up while the download runs,
                        // onBitmapFailed keeps it, and onBitmapLoaded swaps in the bitmap scaled
                        // to 80×80.
                        com.squareup.picasso.Picasso.with(context).load(AppUtils.getFullUrl(context, this.vehicle.getIcon())).into(new Target() {
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                AppUtils.setMarkerIcon(context, vehicleMarker, TrackingFragment.this.vehicle.getState(), 80, 80);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                AppUtils.setMarkerIcon(context, vehicleMarker, TrackingFragment.this.vehicle.getState(), 80, 80);
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, false);
                                vehicleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                            }
                        });
                    }
                } else {
                    AppUtils.setMarkerIcon(context, vehicleMarker, this.vehicle.getState(), 80, 80);
                }

                // When the vehicle is moving and a previous position is known, the marker is first
                // put there and then animated to latLng. Only a previous latitude and longitude
                // that are both above zero pass this check; otherwise the marker simply starts at
                // latLng.
                if (vehicle.getSpeed() != null && Integer.parseInt(vehicle.getSpeed()) > 0 && vehicle.getLast_latitude() != null && vehicle.getLast_longitude() != null) {
                    if (Double.parseDouble(vehicle.getLast_latitude()) > 0 && Double.parseDouble(vehicle.getLast_longitude()) > 0) {
                        LatLng oldPosition = new LatLng(Double.parseDouble(vehicle.getLast_latitude()), Double.parseDouble(vehicle.getLast_longitude()));
                        vehicleMarker.setPosition(oldPosition);
                        animateMarker(vehicleMarker, latLng);
                    }
                }
                // The first animation frame is posted, not run, so this line exists before any
                // frame appends to it. It starts at the marker's current spot, which is the
                // previous position when the animation above was started.
                line = addRoutePolyline(vehicleMarker);
                firstLoad = false;
            } else {
                // Later polls build the icon URL from the base URL plus the icon name. The onBitmapFailed and onPrepareLoad
                // callbacks fall back to the state icon, and onBitmapLoaded sets the downloaded bitmap scaled
                // to 80×80.
                if (this.vehicle.getIcon_file() != null && this.vehicle.getIcon_file().trim().length() > 0) {

                    // Unlike the first load, this path does not check getIcon for null before
                    // building the URL.
                    final String fileNameWithOutExt = AppUtils.withoutExtension(this.vehicle.getIcon_file());
                    if(AppUtils.createMarkerIcon(context, fileNameWithOutExt, 80, 80) != null) {

                        vehicleMarker.setIcon(AppUtils.createMarkerIcon(context, fileNameWithOutExt, 80, 80));
                    } else {
                        com.squareup.picasso.Picasso.with(context).load(AppUtils.getBaseUrl(context)+this.vehicle.getIcon()).into(new Target() {
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                AppUtils.setMarkerIcon(context, vehicleMarker, TrackingFragment.this.vehicle.getState(), 80, 80);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                AppUtils.setMarkerIcon(context, vehicleMarker, TrackingFragment.this.vehicle.getState(), 80, 80);
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, false);
                                vehicleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                            }
                        });
                    }
                } else {
                    AppUtils.setMarkerIcon(context, vehicleMarker, this.vehicle.getState(), 80, 80);
                }

                if (mapInteracting) {
                    vehicleMarker.showInfoWindow();
                }
                // From the position task this is vehicleMarker, so each poll glides the one marker
                // from where the previous animation left it.
                animateMarker(marker, latLng);
            }
        }
    }

    /**
     * Used by bearing; distanceKm does the same conversion inline.
     */
    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    private static double toDegrees(double radians) {
        return radians * 180.0 / Math.PI;
    }

    /**
     * Scales the haversine angle into kilometres: one degree of arc (0.0174533 rad) × 6378.137 ≈
     * 111.32 km.
     */
    private static double earthRadiusKm = 6378.137;

    /**
     * Haversine great-circle distance; the parameters are overwritten with their radian values.
     * Example: (0, 0) to (0, 1) gives dlong 0.0174533, then ans = sin²(0.0087266) ≈ 7.6152e-5,
     * sqrt ≈ 0.0087266, 2·asin ≈ 0.0174533, and × 6378.137 ≈ 111.32 km.
     */
    public static double distanceKm(double lat1, double long1, double lat2,
                                    double long2) {
        // Convert degrees to radians
        lat1 = lat1 * Math.PI / 180.0;
        long1 = long1 * Math.PI / 180.0;

        // Convert degrees to radians
        lat2 = lat2 * Math.PI / 180.0;
        long2 = long2 * Math.PI / 180.0;

        // Haversine Formula
        double dlong = long2 - long1;
        double dlat = lat2 - lat1;

        // The haversine of the central angle, always between 0 and 1 for valid coordinates, so the
        // square root and asin below are defined.
        double ans = Math.pow(Math.sin(dlat / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(dlong / 2), 2);

        ans = 2 * Math.asin(Math.sqrt(ans));

        // Radius of Earth in kilometers
        double R = earthRadiusKm;

        // Calculate the result
        ans = ans * R;

        return ans;
    }

    Location lastLocation;

    /**
     * Returns the bearing in degrees between two points on a sphere.
     *
     * @param A the starting point
     * @param B the end point
     * @return the bearing in degrees
     */
    public static double bearing(LatLng A, LatLng B) {

        double lat1 = toRadians(A.latitude);
        double long1 = toRadians(A.longitude);
        double lat2 = toRadians(B.latitude);
        double long2 = toRadians(B.longitude);
        double dLon = long2 - long1;

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        // atan2 yields −180..180 degrees measured clockwise from north. From (0, 0), east to (0,
        // 1) gives y > 0 and x = 0, so 90; west to (0, −1) gives −90, which the line below shifts
        // to 270.
        double brng = Math.atan2(y, x);

        brng = toDegrees(brng);
        if (brng >= 0.0) {
            return brng;
        }

        return brng + 360.0;
    }

    /**
     * applyFlag only ever sets these to true, so once a poll reports a feature its menu entry
     * stays offered for the fragment's life.
     */
    boolean fineAddressEnabled,locateEnabled,fuelCutEnabled;

    /**
     * First run after 100 ms, then every 120 000 ms. Each call makes a new Timer, so onResume
     * calls this only when positionTimer is null, which is after onPause stopped both.
     */
    public void startStatsTimer() {
        statsTimer = new Timer();
        createStatsTask();//creating new TimerTask
        statsTimer.schedule(statsTask, 100, 2* 60 * 1000); // scheduling the task at interval

    }

    /**
     * cancel drops all scheduled runs; it does not interrupt a run already in progress. Nulling
     * the field is what onResume and the next stop rely on.
     */
    public void stopStatsTimer(){
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    public void stopPositionTimer(){
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * First run after 100 ms, then every 10 000 ms, matching the 10 s marker animation, so each
     * glide ends about when the next position arrives.
     */
    public void startPositionTimer() {
        positionTimer = new Timer();
        createPositionTask();//creating new TimerTask
        positionTimer.schedule(positionTask, 100, 10* 1000); // scheduling the task at interval
    }

    public void createStatsTask(){
        statsTask = new TimerTask() {
            public void run() {
                // TimerTask.run executes on the Timer's own thread; posting moves the request and
                // the TextView updates onto the handler's thread.
                statsHandler.post(new Runnable() {
                    public void run() {
                        // Checked on every tick; a tick skipped here is not retried until the next
                        // interval.
                        if(AppUtils.isPollingAllowed()) {

                            FleetService service = ApiClient.createService(FleetService.class);
                            service.getDeviceStats("Bearer " + AppUtils.getApiToken(context), vehicle.getId(),fromDate+" 00:00:00",toDate+" 23:59:59")
                                    .enqueue(new ApiCallback<JsonObject>(context, true, false) {
                                // Failures and API errors are ignored, so the stats rows keep
                                // their previous values until a later tick succeeds.
                                @Override
                                protected void onNetworkFailure(Throwable th) {

                                }

                                @Override
                                protected void onApiError(Response<JsonObject> data) {

                                }

                                @Override
                                protected void onSuccess(Response<JsonObject> data) {
                                    JsonObject jsonObject = data.body();
                                        if (AppUtils.isSuccessResponse(jsonObject, context)) {

                                            // Each row changes only when its key is present and
                                            // valid, so a partial response updates some rows and
                                            // leaves the rest untouched.
                                            if (AppUtils.hasValidField(jsonObject, "distance_travelled")) {
                                                distanceTravelledText.setText(jsonObject.get("distance_travelled").getAsString());
                                            }
                                            if (AppUtils.hasValidField(jsonObject, "drives_duration")) {
                                                drivesDurationText.setText(jsonObject.get("drives_duration").getAsString());
                                            }
                                            if (AppUtils.hasValidField(jsonObject, "stops_duration")) {
                                                stopsDurationText.setText(jsonObject.get("stops_duration").getAsString());
                                            }
                                            if (AppUtils.hasValidField(jsonObject, "top_speed")) {
                                                topSpeedText.setText(jsonObject.get("top_speed").getAsString());
                                            }
                                            if (AppUtils.hasValidField(jsonObject, "avg_speed")) {
                                                averageSpeedText.setText(jsonObject.get("avg_speed").getAsString());
                                            }
                                        }
                                }
                            });
                        }
                    }
                });
            }
        };
    }

    public void createPositionTask(){
        positionTask = new TimerTask() {
            public void run() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        if(AppUtils.isPollingAllowed()) {
                            // Rechecked on every tick, so granting location permission while the
                            // screen is open takes effect within about 10 s, and GPS updates are
                            // requested again after a pause.
                            checkLocationPermission();
                            FleetService service = ApiClient.createService(FleetService.class);
                            service.getTrack("Bearer " + AppUtils.getApiToken(context), vehicle.getId(),AppUtils.getDeviceId(context))
                                    .enqueue(new ApiCallback<JsonObject>(context, true, false) {
                                @Override
                                protected void onNetworkFailure(Throwable th) {

                                }

                                @Override
                                protected void onApiError(Response<JsonObject> data) {

                                }

                                @Override
                                protected void onSuccess(Response<JsonObject> data) {
                                    JsonObject jsonObject = data.body();
                                    String resp=jsonObject.toString();
                                    if (AppUtils.isSuccessResponse(jsonObject, context)) {
                                        if (AppUtils.hasValidField(jsonObject, "device")) {
                                            // The "device" object is turned back into a JSON
                                            // string and parsed into a new Vehicle, replacing the
                                            // field that the info window, clicks and stats read
                                            // from then on.
                                            vehicle = AppUtils.fromJson(AppUtils.toJson(jsonObject.get("device").getAsJsonObject()), Vehicle.class);
                                            // A response without both coordinates changes nothing
                                            // on screen, not even the card text.
                                            if(vehicle.getLongitude() != null && vehicle.getLatitude() != null && vehicle.getLongitude().trim().length() > 0 && vehicle.getLatitude().trim().length() > 0) {
                                                Log.e("Value",vehicle.getLatitude()+"-"+vehicle.getLatitude());
                                                lat=vehicle.getLatitude();
                                                lng=vehicle.getLongitude();
                                                // Only the enabled icon is set here; a reported 0
                                                // leaves the button as it was, and onClick is where
                                                // the disabled icon is set.
                                                if(vehicle.getDefence()==1){
                                                    antitheftFab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_antitheft_enable));
                                                }
                                                applyFlag(vehicle.getFine_address(),"fine_address");
                                                applyFlag(vehicle.getFuel_cut(),"fuel_cut");
                                                if(vehicle.getProperties() != null)applyFlag(vehicle.getProperties().getLocateable(),"locate");

                                                double latitude = Double.parseDouble(vehicle.getLatitude());
                                                double longitude = Double.parseDouble(vehicle.getLongitude());
                                                LatLng latLng = new LatLng(latitude, longitude);
                                                // Replacing the adapter would reset the horizontal
                                                // list to its start every 10 s; saving and restoring
                                                // the layout state keeps the user's scroll position.
                                                layoutState = sensorRecyclerView.getLayoutManager().onSaveInstanceState();
                                                SensorAdapter adapter = new SensorAdapter(context, vehicle, sensorNames);
                                                sensorRecyclerView.setAdapter(adapter);
                                                sensorRecyclerView.getLayoutManager().onRestoreInstanceState(layoutState);

                                                setMarkerPosition(vehicle,vehicleMarker, latLng, false);
                                                vehicleLoaded = true;
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
    }

    /**
     * Puts a view into the state showView starts from: gone, transparent and shifted down by its
     * height. Before layout getHeight is 0, so in onCreateView the shift is 0.
     */
    public static void hideView(View v) {
        v.setVisibility(View.GONE);
        v.setTranslationY(v.getHeight());
        v.setAlpha(0f);
    }

    /**
     * Rotates the button to 180° when expanding and back to 0° when collapsing, over 200 ms, and
     * returns expand so the caller can store the new menu state in one step.
     */
    public static boolean rotateView(View v, boolean expand) {
        v.animate().setDuration(200).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        }).rotation(expand ? 180f : 0f);
        return expand;
    }

    /**
     * Makes the view visible at once, then slides it up from one height below and fades it in over
     * 200 ms.
     */
    public static void showView(final View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);
        v.setTranslationY(v.getHeight());
        v.animate().setDuration(200)
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                }).alpha(1.0f)
                .start();
    }

    /**
     * Starts from the fully shown state and slides down while fading out over 200 ms; GONE is set
     * only when the animation ends, so the view stays visible while it moves.
     */
    public static void hideViewAnimated(final View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(1f);
        v.setTranslationY(0);
        v.animate().setDuration(200)
                .translationY(v.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                }).alpha(0.0f)
                .start();
    }

    /**
     * Opening shows the six fixed entries plus any of fine address, locate and lock whose flag a
     * poll has set; closing animates all nine entries out regardless of the flags.
     */
    private void toggleMenu(View v) {
        menuOpen = rotateView(v, !menuOpen);
        if (menuOpen) {
            showView(shareLocationLayout);
            showView(directionLayout);
            showView(antitheftLayout);
            showView(followLayout);
            showView(destinationLayout);
            showView(nearByLayout);
            // The backdrop receives taps outside the menu, and onClick routes them back here to
            // close it.
            backDrop.setVisibility(View.VISIBLE);
            if(fineAddressEnabled)showView(fineAddressLayout);
            if(locateEnabled)showView(locateLayout);
            if(fuelCutEnabled)showView(lockLayout);
        } else {
            backDrop.setVisibility(View.GONE);
            hideViewAnimated(directionLayout);
            hideViewAnimated(antitheftLayout);
            hideViewAnimated(fineAddressLayout);
            hideViewAnimated(nearByLayout);
            hideViewAnimated(shareLocationLayout);
            hideViewAnimated(locateLayout);
            hideViewAnimated(lockLayout);
            hideViewAnimated(followLayout);
            hideViewAnimated(destinationLayout);
        }
    }

    /**
     * Reads the current points, adds one and writes the whole list back, so each call costs time
     * in proportion to the route length; one 10 s animation at 16 ms frames adds about 625 points.
     */
    private void appendRoutePoint(LatLng point) {
        List<LatLng> points = line.getPoints();
        points.add(point);
        line.setPoints(points);
    }

    /**
     * Also leaves that first point in the shared polylineOptions.
     */
    private Polyline addRoutePolyline(Marker marker) {
        polylineOptions.add(marker.getPosition());
        return googleMap.addPolyline(polylineOptions);
    }

    /**
     * Callers check the permission first, which is why the lint warning is suppressed. Updates are
     * asked for at 1 ms and 1 m and arrive in onLocationChanged; the last known fix fills
     * lastLocation at once and may be null.
     */
    @SuppressLint("MissingPermission")
    public void requestGpsLocation() {
        LocationManager lm = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, this);
            Log.d("GPS Enabled", "GPS Enabled");
            if (lm != null) {
                lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
    }

    /**
     * Both fine and coarse must be granted; otherwise nothing happens and no request is shown from
     * here, so onRequestPermissionsResult depends on a request made elsewhere.
     */
    public void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) ==
                PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) ==
                        PERMISSION_GRANTED) {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
            }
            requestGpsLocation();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // This fix feeds the follow-mode bounds and the distance row of the info window.
        lastLocation = location;
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Moves the marker in a straight line in latitude and longitude over 10 s with
     * accelerate-decelerate easing. At t = 0.25 the easing gives cos(1.25π)/2 + 0.5 ≈ 0.146, so
     * the first quarter of the time covers about 15% of the way, and at t = 0.5 it covers half.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition) {

        synchronized ("moving") {
            final LatLng startPosition = marker.getPosition();
            // Created with no looper argument, so frames run on the calling thread, which is the
            // main-handler thread when a poll starts the animation.
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final Interpolator interpolator = new AccelerateDecelerateInterpolator();
            final float durationInMs = 10 * 1000;

            handler.post(new Runnable() {
                long elapsed;
                float t;
                float v;

                @Override
                public void run() {
                    // Calculate progress using interpolator
                    elapsed = SystemClock.uptimeMillis() - start;
                    t = elapsed / durationInMs;
                    v = interpolator.getInterpolation(t);
                    double currentLat = (toPosition.latitude - startPosition.latitude) * v + startPosition.latitude;
                    double currentLng = (toPosition.longitude - startPosition.longitude) * v + startPosition.longitude;
                    marker.setAnchor(0.5f, 0.5f);
                    // Bearing is taken from where the previous frame left the marker, so the
                    // heading follows the stretch still left to travel.
                    marker.setRotation((float) bearing(marker.getPosition(), toPosition));
                    marker.setPosition(new LatLng(currentLat, currentLng));
                    appendRoutePoint(new LatLng(currentLat, currentLng));
                    // Repeat till progress is complete.
                    if (t < 1) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
    }

    /**
     * Sends the "locate" command for the given id. The request uses the passed context and the
     * toast uses the fragment's own; only a successful response that carries a "message" shows
     * anything.
     */
    public void locateVehicle(final Context context, int id) {
        FleetService service = ApiClient.createService(FleetService.class);
        service.sendCommand("Bearer " + AppUtils.getApiToken(context), id, "locate",AppUtils.getDeviceId(context))
                .enqueue(new ApiCallback<JsonObject>(context, true, false) {
            @Override
            protected void onNetworkFailure(Throwable th) {

            }

            @Override
            protected void onApiError(Response<JsonObject> data) {
            }

            @Override
            protected void onSuccess(Response<JsonObject> data) {
                JsonObject jsonObject = data.body();
                if (AppUtils.isSuccessResponse(jsonObject, TrackingFragment.this.context)) {
                    if (AppUtils.hasValidField(jsonObject, "message")) {
                        Toast.makeText(TrackingFragment.this.context, jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Only a flag of 1 has an effect; any other value, or an unknown name, leaves every flag as it
     * was.
     */
    public void applyFlag(int flag,String flagName){
        if (flagName.equals("fine_address") && flag == 1) {
            fineAddressEnabled=true;
        } else if (flagName.equals("fuel_cut") && flag == 1) {
            fuelCutEnabled=true;
        } else if (flagName.equals("locate") && flag == 1) {
            locateEnabled=true;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // A stored 2 is shown as hybrid; any other stored value is passed straight to setMapType
        // as a GoogleMap map-type constant.
        if(AppUtils.getMapType(context)==2){
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }else{
            this.googleMap.setMapType(AppUtils.getMapType(context));
        }
        this.googleMap.setTrafficEnabled(false);
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setBuildingsEnabled(true);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // true ^ x is !x, so every tap on the map toggles whether polls keep the info
                // window open.
                mapInteracting = true ^ mapInteracting;
            }
        });
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                mapInteracting = true ^ mapInteracting;
                // Returning false keeps the map's default marker-tap behaviour, which centres the
                // marker and opens its info window.
                return false;
            }
        });
        // getInfoWindow returns null, so the map draws its default frame around what
        // getInfoContents returns; that method also returns null when the fragment is detached,
        // and the map then uses its default contents.
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                if (!isAdded() || getActivity() == null) {
                    return null;
                }
                View view = getLayoutInflater().inflate(R.layout.eagle_marker_infowindow_view, null);
                LinearLayout distanceLayout = ((LinearLayout) view.findViewById(R.id.layout_distance));
                TextView deviceName = (TextView) view.findViewById(R.id.txt_device);
                TextView deviceStatus = (TextView) view.findViewById(R.id.txt_device_status);
                TextView deviceTime = (TextView) view.findViewById(R.id.txt_device_time);
                TextView deviceAddress = (TextView) view.findViewById(R.id.txt_device_target);
                TextView deviceIgnition = (TextView) view.findViewById(R.id.txt_device_ignition);
                TextView distance = (TextView) view.findViewById(R.id.txt_distance);
                // The distance row appears only when both the phone's last fix and the vehicle's
                // coordinates are known; otherwise it is hidden.
                if (vehicle != null&&lastLocation!=null&&vehicle.getLatitude()!=null&&vehicle.getLongitude()!=null) {
                    distance.setText(AppUtils.formatDistance(distanceKm(lastLocation.getLatitude(),lastLocation.getLongitude(),Double.parseDouble(vehicle.getLatitude()), Double.parseDouble(vehicle.getLongitude()))));
                    distanceLayout.setVisibility(View.VISIBLE);
                } else {
                    distanceLayout.setVisibility(View.GONE);
                }
                if (vehicle != null) {
                    deviceName.setText(vehicle.getName());
                    deviceStatus.setText(vehicle.getStatus());
                    deviceTime.setText(vehicle.getDt_tracker());
                    deviceAddress.setText(vehicle.getInfo());
                    if(vehicle.getIgnition_status()==1){
                        deviceIgnition.setText("On");
                    }else{
                        deviceIgnition.setText("Off");
                    }
                }
                return view;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
        // vehicle is read in onCreateView before getMapAsync is called, so it is normally set by
        // the time this runs; this is where polling starts the first time.
        if (vehicle != null) {
            startPositionTimer();
            startStatsTimer();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(final View v) {
        // Every button registered in onCreateView lands here and is told apart by its view id.
        switch (v.getId()) {
            case R.id.img_map_switch:
                // The button's selected state records that satellite is showing; each click swaps
                // between normal and satellite and flips that state.
                if (v.isSelected() == true) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                v.setSelected((!v.isSelected()));
                break;
            case R.id.image_traffic:
                // Selected means traffic is on; the state flips even when the map is not ready
                // yet.
                if (googleMap != null) {
                    googleMap.setTrafficEnabled(!v.isSelected());
                }
                v.setSelected((!v.isSelected()));
                break;
            case R.id.fab_near_by:
                NearbyPlacesDialog nearbyPlacesDialog=new NearbyPlacesDialog(context,Double.parseDouble(vehicle.getLatitude()),Double.parseDouble(vehicle.getLongitude()));
                nearbyPlacesDialog.show();
                break;
            case R.id.fab_fine_address:
                // Uses the coordinates from the last poll that had them, not the intent's vehicle.
                if(lat!=null&&lng!=null&&lat.length()>0&&lng.length()>0) {
                    fetchAddress(lat, lng);
                }
                break;
            case R.id.back_drop:
                toggleMenu(moreFab);
                break;
            case R.id.fab_antitheft:
                // Flips defence on the local vehicle, updates the icon and sends 1 or 0 to the
                // server at once, without waiting for the next poll.
                if(vehicle.getDefence()==0){
                    vehicle.setDefence(1);
                    antitheftFab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_antitheft_enable));
                    RemoteCommands.sendAlertToggle(context, "Bearer " + AppUtils.getApiToken(context), vehicle.getId(), "defence", "",1);
                }else{
                    vehicle.setDefence(0);
                    antitheftFab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_antitheft_disable));
                    RemoteCommands.sendAlertToggle(context, "Bearer " + AppUtils.getApiToken(context), vehicle.getId(), "defence", "",0);
                }
                antitheftFab.setSelected(!antitheftFab.isSelected());
                break;
            case R.id.fab_share_location:
                // The shared text lists name, address, last tracker time and a map link built from
                // the current vehicle's coordinates.
                String uri = "http://maps.google.com/maps?q=loc:" + vehicle.getLatitude() + "," + vehicle.getLongitude();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Vehicle Name - " + vehicle.getName() + "\n" + "Location - " + vehicle.getAddress() + "\n" + "Date - " + vehicle.getDt_tracker() + "\n" + "Map - " + Uri.parse(uri));
                startActivity(sendIntent);
                break;
            case R.id.fab_locate:
                locateVehicle(context, vehicle.getId());
                break;
            case R.id.fab_follow:
                followFab.setSelected(!followFab.isSelected());
                // Turning follow on fits the phone and all vehicle positions collected so far.
                // Turning it off zooms to 15 on the vehicle. Either way the menu then closes.
                // Before the first position only the icon changes; that poll applies the mode.
                if (vehicleMarker == null) {
                    followFab.setImageResource(followFab.isSelected() ? R.drawable.ic_follow_enable : R.drawable.ic_follow_disable);
                } else if (followFab.isSelected()) {
                    followFab.setImageResource(R.drawable.ic_follow_enable);
                    if (lastLocation != null) {
                        boundsBuilder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    }
                    boundsBuilder.include(vehicleMarker.getPosition());
                    LatLngBounds bounds = boundsBuilder.build();
                    int padding = 220;
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    googleMap.animateCamera(cu);
                } else {
                    followFab.setImageResource(R.drawable.ic_follow_disable);
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(vehicleMarker.getPosition(), 15);
                    googleMap.animateCamera(cu);
                }
                toggleMenu(moreFab);
                break;
            case R.id.fab_direction:
                // Parsing and reformatting normalises the numbers, so "12.50000" becomes "12.5" in
                // the directions URL.
                String latitude = String.valueOf(Double.parseDouble(vehicle.getLatitude()));
                String longitude = String.valueOf(Double.parseDouble(vehicle.getLongitude()));
                String direction = "http://maps.google.com/maps?f=d&daddr=" + latitude + "," + longitude + "&dirflg=d&layer=t";
                Intent directionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(direction));
                // Targets the Google Maps app's activity directly; if it is not installed,
                // startActivity throws ActivityNotFoundException.
                directionIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(directionIntent);
                break;
            case R.id.fab_destination:
                // Both the destination and lock screens get the current vehicle object as the
                // "device" extra.
                Intent reachabilityIntent = new Intent(getActivity(), ReachabilityActivity.class);
                reachabilityIntent.putExtra("device",vehicle);
                startActivity(reachabilityIntent);
                break;
            case R.id.fab_more:
                toggleMenu(v);
                break;

            case R.id.fab_lock:
                Intent lockIntent = new Intent(getActivity(), LockActivity.class);
                lockIntent.putExtra("device",vehicle);
                startActivity(lockIntent);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPositionTimer();
        stopStatsTimer();
        // GPS stops too; the position timer asks for it again on each tick after a resume.
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the polling stopped in onPause; the first start is left to onMapReady.
        if (googleMap != null && vehicle != null && positionTimer == null) {
            startPositionTimer();
            startStatsTimer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPositionTimer();
        stopStatsTimer();
    }

    /**
     * Toggled by taps on the map and the marker; setMarkerPosition reads it to decide whether to
     * reopen the info window.
     */
    boolean mapInteracting = false;

    /**
     * Only ever gains points, from follow clicks and from polls in follow mode, so the fitted area
     * grows and never shrinks.
     */
    final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

    /**
     * Null means stopped; onResume tests positionTimer to avoid starting a second pair of timers.
     */
    Timer positionTimer,statsTimer;

    /**
     * Reverse-geocodes the given coordinates. A success with an "address" fills the card's address
     * line and shows it in a dialog, any other successful reply shows "Address not found", and a
     * network failure or API error shows nothing.
     */
    private void fetchAddress(String latitude, String longitude) {
        FleetService service = ApiClient.createService(FleetService.class);
        service.reverseGeocodeMmi("Bearer " + AppUtils.getApiToken(context), latitude, longitude,1)
                .enqueue(new ApiCallback<JsonObject>(context, true, false) {
            @Override
            protected void onNetworkFailure(Throwable th) {
                String message = th.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> data) {

                JsonObject jsonObject = data.body();

            }

            @Override
            protected void onSuccess(Response<JsonObject> data) {
                JsonObject jsonObject = data.body();
                if (AppUtils.isSuccessResponse(jsonObject, context)) {
                    if (AppUtils.hasValidField(jsonObject, "address")) {
                        addressText.setText(jsonObject.get("address").getAsString());
                        new AddressDialog(getActivity(), jsonObject.get("address").getAsString()).show();
                    } else {
                        new AddressDialog(getActivity(), "Address not found").show();
                    }
                } else {
                    new AddressDialog(getActivity(), "Address not found").show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                checkLocationPermission();
            }
        }
    }
    /**
     * The sensor keys handed to every SensorAdapter built for the list, in this order.
     */
    ArrayList<String> sensorNames=new ArrayList<>();
    Calendar calendar=Calendar.getInstance();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

        // Only the date part is formatted, so fromDate and toDate are the same day string; stats
        // therefore cover the day the fragment was created, even if it stays open past midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        fromDate= dateFormat.format( calendar.getTime());
        toDate = dateFormat.format( calendar.getTime());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tracking, container, false);

        vehicleInfoCard=(LinearLayout)view.findViewById(R.id.vehicleinfoCard);
        backDrop=(View) view.findViewById(R.id.back_drop);

        // Keeps the screen on for the hosting activity's window while this screen is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The hosting intent must carry extras with a "device" parcelable; the code below
        // dereferences vehicle right away, for the anti-theft icon and the sensor adapter.
        Bundle bundle = getActivity().getIntent().getExtras();

        RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.map_container);

        vehicle = bundle.getParcelable("device");
        ignitionImage = (ImageView) view.findViewById(R.id.image_ignition_status);
        defenceImage=(ImageView) view.findViewById(R.id.img_defence);
        connectionImage = (ImageView) view.findViewById(R.id.img_connection_status);
        deviceNameText = (TextView) view.findViewById(R.id.txt_device);
        lastConnectionText = (TextView) view.findViewById(R.id.txt_last_connection);
        speedText = (TextView) view.findViewById(R.id.txt_device_speed);
        statusText = (TextView) view.findViewById(R.id.txt_device_status);

        addressText = (TextView) view.findViewById(R.id.txt_device_address);
        addressText.setSelected(true);
        speedUnitText = (TextView) view.findViewById(R.id.txt_unit_of_speed);
        trafficButton = (ImageView) view.findViewById(R.id.image_traffic);
        mapSwitchButton = (ImageView) view.findViewById(R.id.img_map_switch);
        mapSwitchButton.setOnClickListener(this);
        vehicleImage = (ImageView) view.findViewById(R.id.image);
        vehicleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        trafficButton.setOnClickListener(this);

        LinearLayout temperature = (LinearLayout) view.findViewById(R.id.linearTemperature);

        LinearLayout fuel = (LinearLayout) view.findViewById(R.id.linearFuel);

        SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
        // The map arrives later in onMapReady, which is where the first polls start.
        mapFragment.getMapAsync(this);

        nearByFab=(FloatingActionButton)view.findViewById(R.id.fab_near_by);
        nearByFab.setOnClickListener(this);

        fineAddressFab=(FloatingActionButton)view.findViewById(R.id.fab_fine_address);
        fineAddressFab.setOnClickListener(this);

        antitheftFab=(FloatingActionButton)view.findViewById(R.id.fab_antitheft);
        antitheftFab.setOnClickListener(this);
        // The initial anti-theft icon comes from the intent's vehicle; polls can later switch it
        // to the enabled icon.
        if(vehicle.getDefence()==0){
            antitheftFab.setImageResource(R.drawable.ic_antitheft_disable);
        }else{
            antitheftFab.setImageResource(R.drawable.ic_antitheft_enable);
        }
        shareLocationFab=(FloatingActionButton)view.findViewById(R.id.fab_share_location);
        shareLocationFab.setOnClickListener(this);

        locateFab=(FloatingActionButton)view.findViewById(R.id.fab_locate);
        locateFab.setOnClickListener(this);

        lockFab=(FloatingActionButton)view.findViewById(R.id.fab_lock);
        lockFab.setOnClickListener(this);

        followFab=(FloatingActionButton)view.findViewById(R.id.fab_follow);
        followFab.setOnClickListener(this);

        directionFab=(FloatingActionButton)view.findViewById(R.id.fab_direction);
        directionFab.setOnClickListener(this);

        destinationFab=(FloatingActionButton)view.findViewById(R.id.fab_destination);
        destinationFab.setOnClickListener(this);

        fineAddressLayout=(LinearLayout)view.findViewById(R.id.lyt_fine_address);
        nearByLayout =(LinearLayout)view.findViewById(R.id.lyt_near_by);
        antitheftLayout =(LinearLayout)view.findViewById(R.id.lyt_antitheft);
        shareLocationLayout =(LinearLayout)view.findViewById(R.id.lyt_share_location);
        locateLayout=(LinearLayout)view.findViewById(R.id.lyt_locate);
        lockLayout=(LinearLayout)view.findViewById(R.id.lyt_lock);
        directionLayout=(LinearLayout)view.findViewById(R.id.lyt_direction);
        followLayout=(LinearLayout)view.findViewById(R.id.lyt_follow);
        destinationLayout=(LinearLayout)view.findViewById(R.id.lyt_destination);

        // All nine menu entries start hidden; they have not been laid out yet, so getHeight is 0
        // and only visibility and alpha take effect here.
        hideView(fineAddressLayout);
        hideView(antitheftLayout);
        hideView(shareLocationLayout);
        hideView(locateLayout);
        hideView(nearByLayout);
        hideView(lockLayout);
        hideView(directionLayout);
        hideView(followLayout);
        hideView(destinationLayout);

        backDrop.setVisibility(View.GONE);

        moreFab=(FloatingActionButton)view.findViewById(R.id.fab_more);
        moreFab.setOnClickListener(this);
        backDrop.setOnClickListener(this);

        distanceTravelledText=(TextView)view.findViewById(R.id.txt_distance_travelled);
        drivesDurationText=(TextView)view.findViewById(R.id.txt_drives_duration);
        stopsDurationText=(TextView)view.findViewById(R.id.txt_stops_duration);
        topSpeedText=(TextView)view.findViewById(R.id.txt_top_speed);
        averageSpeedText=(TextView)view.findViewById(R.id.txt_average_speed);

        sensorRecyclerView=(RecyclerView)view.findViewById(R.id.sensor_recycler_view);
        // The sensor row scrolls horizontally; its layout manager's state is what each poll saves
        // and restores around the adapter swap.
        LinearLayoutManager layoutManager=new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        sensorRecyclerView.setLayoutManager(layoutManager);
        SensorAdapter adapter = new SensorAdapter(context, vehicle, sensorNames);
        sensorRecyclerView.setAdapter(adapter);
        // The info card acts as a bottom sheet and starts expanded so the vehicle details are
        // visible at once.
        bottomSheet = BottomSheetBehavior.from(vehicleInfoCard);
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        return view;
    }

}
