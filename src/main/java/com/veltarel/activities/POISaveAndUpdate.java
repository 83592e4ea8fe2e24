/*
 * Lets the user draw a geofence point of interest on a Google map, either as a circle or as a
 * polygon, and sends it to the fleet API. A circle is a draggable centre marker plus a radius
 * taken from the seek bar, and a polygon is built from map taps. onCreate wires the views and asks
 * for the map asynchronously. onMapReady then draws the stored shape passed in the "poi" extra, or
 * centres on the device's GPS fix for a new entry. Seek bar, marker drags, map taps and place
 * search all feed drawCircle or the tapped-vertex list, which share radius, circle, centerMarker,
 * vertices, markers and isCircleMode. Saving runs GeofenceDialog, then saveFence, then postFence,
 * which creates the entry when the id is 0 and updates it otherwise.
 */
package com.veltarel.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veltarel.AppLocationService;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.PointOfInterest;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.dialog.GeofenceDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class POISaveAndUpdate extends BaseActivity implements View.OnClickListener, GoogleMap.OnMarkerDragListener,
        OnMapReadyCallback, GoogleMap.OnMapClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Circle radius in metres. It starts at 100 and afterwards always follows the seek bar through
     * onProgressChanged, so the seek bar range of 0 to 5000 bounds it.
     */
    private int radius = 100;
    private GoogleMap map = null;
    /**
     * Request code for the place-search activity, matched again in onActivityResult.
     */
    private int autocompleteRequestCode = 1;
    private SupportMapFragment mapFragment;
    ImageView searchButton, ellipsisButton;
    private LinearLayout seekLayout;
    private SeekBar radiusSeekBar;
    ImageView minusButton, plusButton;
    private TextView plusLabel, minusLabel;
    private Circle circle;
    /**
     * Selects circle or polygon editing: map taps move the circle or add a vertex, and saveFence
     * sends "circle" or "polygon" according to it.
     */
    boolean isCircleMode = true;
    /**
     * One marker per tapped polygon vertex, in the same order as vertices, so the markers can be
     * hidden, shown and removed together.
     */
    private List<Marker> markers = null;
    /**
     * Polygon corners in tap order; a polygon can only be saved once this holds at least three.
     */
    private List<LatLng> vertices = null;
    /**
     * drawnPolygon is rebuilt from the tapped vertices on each tap, while fencePolygon shows the
     * stored polygon parsed from the poi.
     */
    Polygon drawnPolygon, fencePolygon;
    /**
     * Last GPS fix; reset uses it to put a new circle back, and stays null when no fix was
     * obtained.
     */
    private LatLng currentLocation;
    /**
     * Entry being edited, read from the intent; null means a new point is being created and
     * decides create versus update on save.
     */
    PointOfInterest poi;
    String logTag = "Google";
    /**
     * Address from the last place search, handed to GeofenceDialog as its starting value.
     */
    String address;
    /**
     * Created once on the first drawCircle and then only moved or hidden, so only one centre
     * marker ever exists.
     */
    Marker centerMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poisave_and_update);
        // Places must be initialised here because the search button builds an Autocomplete intent
        // that depends on it.
        Places.initialize(getApplicationContext(), getResources().getString(R.string.google_api_key));
        Places.createClient(this);
        searchButton = findViewById(R.id.img_topbar_search);
        searchButton.setOnClickListener(this);
        ellipsisButton = findViewById(R.id.img_ellipsis);
        ellipsisButton.setOnClickListener(this);
        seekLayout = findViewById(R.id.seek_layout);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        // Read before the seek bar is set up, so the stored shape can pick the mode and starting
        // radius.
        poi = (PointOfInterest) getIntent().getSerializableExtra("poi");
        vertices = new ArrayList<>();
        markers = new ArrayList<>();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Drawing waits for onMapReady; until then map stays null and onClick ignores every
        // button.
        mapFragment.getMapAsync(this);
        plusLabel = findViewById(R.id.fence_plus);
        minusLabel = findViewById(R.id.fence_minus);
        // Both labels use the same format string, one with the 100 m lower bound and one with the
        // 5000 m upper bound used by the minus and plus handlers.
        minusLabel.setText(getString(R.string.fence_min_meter, 100));
        plusLabel.setText(getString(R.string.fence_min_meter, 5000));
        plusLabel.setOnClickListener(new PlusClickListener());
        minusLabel.setOnClickListener(new MinusClickListener());
        radiusSeekBar = findViewById(R.id.seek_gf_circle_radius);
        radiusSeekBar.setMax(5000);
        // These setProgress calls run before the listener is attached, so they do not reach
        // onProgressChanged. For a stored circle, drawExistingPoi sets the radius field later.
        radiusSeekBar.setProgress(radius);
        // Any stored shape other than "circle" starts polygon mode. For a stored circle, the
        // radius text is parsed as an integer, e.g. "250" gives progress 250.
        if (poi != null && !poi.getShape().equals("circle"))
            isCircleMode = false;
        else if (poi != null)
            radiusSeekBar.setProgress(Integer.parseInt(poi.getRadius()));
        // The radius controls are shown only in circle mode; the popup menu toggles them again
        // later.
        setSeekVisible(isCircleMode);
        radiusSeekBar.setOnSeekBarChangeListener(this);
        minusButton = findViewById(R.id.imgMinus);
        minusButton.setOnClickListener(new MinusClickListener());
        plusButton = findViewById(R.id.imgPlus);
        plusButton.setOnClickListener(new PlusClickListener());
    }

    /**
     * Adds 10 to the radius, capped at 5000, the seek bar maximum.
     */
    class PlusClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Example: a radius of 4995 gives 5005, which is clamped to 5000. The new progress
            // then reaches radius through onProgressChanged.
            int radiusProgress = radius + 10;
            if (radiusProgress > 5000) radiusProgress = 5000;
            radiusSeekBar.setProgress(radiusProgress);
        }
    }

    /**
     * Subtracts 10 from the radius, raised to at least 100.
     */
    class MinusClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Example: 105 gives 95, which is raised to 100. If the slider had been dragged to 40,
            // this jumps up to 100.
            int radiusProgress = radius - 10;
            if (radiusProgress < 100) radiusProgress = 100;
            radiusSeekBar.setProgress(radiusProgress);
        }
    }

    @Override
    public void onClick(View view) {
        // Every branch below draws on or depends on the map, so clicks before onMapReady are
        // dropped.
        if (map == null) return;
        switch (view.getId()) {
            case R.id.img_ellipsis:
                PopupMenu popupMenu = new PopupMenu(this, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_geo_circle:
                                // setCircleMode swaps which overlays are visible; setSeekVisible
                                // shows or hides the radius controls separately.
                                setCircleMode(true);
                                setSeekVisible(true);
                                return true;
                            case R.id.action_geo_polygon:
                                setSeekVisible(false);
                                setCircleMode(false);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.inflate(R.menu.poi_menu);
                popupMenu.setGravity(Gravity.END);
                popupMenu.show();
                break;
            case R.id.img_topbar_search:
                // Only these place fields are requested, and onActivityResult reads the address
                // and LatLng from them.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(POISaveAndUpdate.this);
                startActivityForResult(intent, autocompleteRequestCode);
                break;
            case R.id.tv_reset:
                reset();
                break;
            case R.id.tv_setting:
                // A circle must have been placed (by the location fix, a tap or a search) first.
                if (isCircleMode && circle == null) {
                    Toast.makeText(POISaveAndUpdate.this, "Tap the map to place the circle", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Read as isCircleMode || (vertices non-null and more than two). For a polygon,
                // only freshly tapped vertices count, not a stored polygon loaded into
                // fencePolygon.
                if (isCircleMode || vertices != null && vertices.size() > 2) {
                    // onSave passes id 0 for a new point and the stored id otherwise; postFence
                    // uses that id to choose create or update.
                    new GeofenceDialog(POISaveAndUpdate.this, poi, address) {
                        @Override
                        protected void onSave(String name, String address, String type) {
                            if (poi == null) saveFence(name, 0, address, type);
                            else saveFence(name, poi.getId(), address, type);
                        }
                    }.show();
                } else
                    Toast.makeText(POISaveAndUpdate.this, "Setting", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Builds the request fields for the current shape. For a polygon, the centre is the middle of
     * the vertices' bounding box and the radius is 0. For a circle, the vertex list is empty and
     * the radius is the circle's double radius.
     */
    private void saveFence(String nickname, int fence_id, String poi_address, String poi_type) {
        LatLng center;
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("name", nickname);
        payload.put("shape", isCircleMode ? "circle" : "polygon");
        payload.put("type", poi_type);
        if (!isCircleMode) {
            // Bounding-box middle, not a true centroid. Example: (0,0), (0,2) and (4,0) give
            // bounds from (0,0) to (4,2), so the centre is (2,1).
            center = centerOf(vertices);
            // Each vertex becomes a "lat,lng" string, the same form parseVertices and drawPolygon
            // read back.
            payload.put("vertices", verticesJson());
            payload.put("radius",0);
        } else {
            center = circle.getCenter();
            payload.put("vertices", new com.google.gson.JsonArray());
            payload.put("radius",circle.getRadius());
        }
        payload.put("latitude", center.latitude);
        payload.put("longitude", center.longitude);
        payload.put("address", poi_address);
        postFence(fence_id, payload);
    }

    /**
     * Every value in payload is sent as its toString text, so all keys saveFence puts must be
     * present. Example: the vertices array goes as JSON text such as ["1.5,2.5"], and a circle
     * radius of 100 goes as "100.0".
     */
    public void postFence(int fenceId, final HashMap<String, Object> payload) {
        FleetService service = ApiClient.createService(FleetService.class);
        (fenceId == 0
                ? service.createPoi("Bearer " + AppUtils.getApiToken(this),
                    payload.get("name").toString(),
                    payload.get("shape").toString(),
                    payload.get("type").toString(),
                    payload.get("latitude").toString(),
                    payload.get("longitude").toString(),
                    payload.get("radius").toString(),
                    payload.get("vertices").toString(),
                    payload.get("address").toString(),
                    AppUtils.getDeviceId(this))
                : service.updatePoi("Bearer " + AppUtils.getApiToken(this),
                    fenceId,
                    payload.get("name").toString(),
                    payload.get("shape").toString(),
                    payload.get("type").toString(),
                    payload.get("latitude").toString(),
                    payload.get("longitude").toString(),
                    payload.get("radius").toString(),
                    payload.get("vertices").toString(),
                    payload.get("address").toString(),
                    AppUtils.getDeviceId(this)))
                .enqueue(new ApiCallback<JsonObject>(POISaveAndUpdate.this, true, false) {
            @Override
            protected void onNetworkFailure(Throwable t) {
                t.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject errorResponse = response.body();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject apiResponse = response.body();
                // On a successful reply, the server's "message" is shown if present; the activity
                // stays open.
                if (AppUtils.isSuccessResponse(apiResponse, POISaveAndUpdate.this)) {
                    if (AppUtils.hasValidField(apiResponse, "message"))
                        Toast.makeText(POISaveAndUpdate.this, apiResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void locateCurrentPosition() {
        // Both permissions are requested together with code 123 if either is missing; the answer
        // arrives in onRequestPermissionsResult, which repeats the locating steps below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
        } else {
            AppLocationService appLocationService = new AppLocationService(POISaveAndUpdate.this);
            LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // The warning dialog only offers the location settings screen; the GPS fix is still
            // attempted right after it, whether or not GPS is on.
            if (!gpsEnabled) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(POISaveAndUpdate.this);
                alertDialog.setTitle("GPS Disabled!");
                alertDialog.setMessage("Please enable your GPS to continue");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });

                alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
            Location gpsLocation = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
            // With no fix, nothing is drawn and currentLocation stays null, which makes reset
            // return early for a new point.
            if (gpsLocation != null) {
                currentLocation = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 14));
                // drawCircle animates the camera again to a zoom fitted to the radius, replacing
                // the zoom of 14 above.
                drawCircle(currentLocation, radius);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123) {
            // Proceeds if either the fine or the coarse permission was granted, then follows the
            // same steps as locateCurrentPosition.
            if (grantResults.length > 0
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gpsEnabled) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(POISaveAndUpdate.this);
                    alertDialog.setTitle("GPS Disabled!");
                    alertDialog.setMessage("Please enable your GPS to continue");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
                AppLocationService appLocationService = new AppLocationService(POISaveAndUpdate.this);
                Location gpsLocation = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
                if (gpsLocation != null) {
                    currentLocation = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 14));
                    drawCircle(currentLocation, radius);
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMarkerDragListener(this);
        map.setOnMapClickListener(this);
        // A stored map type of 2 is shown as hybrid; any other stored value is passed straight to
        // setMapType.
        if (AppUtils.getMapType(getApplicationContext()) == 2)
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        else
            map.setMapType(AppUtils.getMapType(getApplicationContext()));

        // An existing entry shows its stored shape; a new one starts from the device's position.
        if (poi != null)
            drawExistingPoi();
        else
            locateCurrentPosition();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Only the centre marker is draggable, since vertex markers are added without draggable,
        // so a drag moves the circle to where the marker was dropped, keeping the current radius.
        drawCircle(marker.getPosition(), radius);
    }

    /**
     * Clears the tapped polygon vertices, removes their markers from the map and removes the drawn
     * polygon, then restores the starting shape.
     */
    private void reset() {
        vertices.clear();
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
        }
        if (drawnPolygon != null) drawnPolygon.remove();
        // Without a location fix a new point has nowhere to go back to.
        if (poi == null && currentLocation == null) return;
        // For a new point, circle mode redraws the circle at the GPS fix, and polygon mode only
        // recentres the camera, at zoom 14 when no circle exists. For an existing entry, the
        // stored shape is drawn again.
        if (poi == null)
            if (isCircleMode)
                drawCircle(currentLocation, radius);
            else {
                float zoom = zoomLevelFor(circle);
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, zoom));
            }
        else {
            drawExistingPoi();
            // drawExistingPoi has already set isCircleMode from the stored shape, so this
            // reapplies that shape's mode.
            setCircleMode(isCircleMode);
        }
    }

    /**
     * Applies only when editing an existing entry, showing either the circle or the tapped polygon
     * to match the mode.
     */
    private void updateOverlayVisibility() {
        if (poi != null) {
            if (isCircleMode) {
                if (circle != null)
                    circle.setVisible(true);
                if (drawnPolygon != null) drawnPolygon.setVisible(false);
            } else {
                if (circle != null)
                    circle.setVisible(false);
                if (drawnPolygon != null) drawnPolygon.setVisible(true);
            }
        }
    }


    /**
     * The radius parameter shadows the field. Each call removes the old circle and adds a new one,
     * so seek bar moves replace the circle object every time. The single centre marker is created
     * on the first call and only moved afterwards.
     */
    public void drawCircle(LatLng center, int radius) {
        if (circle != null) circle.remove();
        if (centerMarker == null)
            centerMarker = map.addMarker(new MarkerOptions()
                    .draggable(true)
                    .position(center));
        else {
            centerMarker.setVisible(true);
            centerMarker.setPosition(center);
        }
        CircleOptions circleOptions = new CircleOptions()
                .center(center)
                .radius(radius)
                .fillColor(getResources().getColor(R.color.efence_fill_color))
                .strokeColor(getResources().getColor(R.color.efence_s_color))
                .strokeWidth(3)
                .visible(true);
        circle = map.addCircle(circleOptions);
        // The camera is fitted to the new radius, so each call also re-zooms the map.
        float zoom = zoomLevelFor(circle);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(circle.getCenter(), zoom));
    }

    // Zoom level that keeps the whole circle in view; 14 when there is no circle.
    public int zoomLevelFor(Circle circle) {
        // Zero edge case: a radius of 0 makes the logarithm negative infinity, so the cast yields
        // Integer.MAX_VALUE.
        if(circle==null){
           return 14;
        }
        else {
            // With a radius of 1000: (1000 + 500) / 500 = 3, log2(3) ≈ 1.58, and 16 - 1.58 =
            // 14.42, truncated to 14. At 4000: 6000 / 500 = 12, log2(12) ≈ 3.58, giving 12. Larger
            // values give smaller results.
            return (int) (16 - Math.log((circle.getRadius() + circle.getRadius() / 2) / 500) / Math.log(2));
        }
    }

    /**
     * Replaces the stored-polygon overlay with one parsed from a JSON array of "lat,lng" strings,
     * then moves the camera to fit it.
     */
    public void drawPolygon(String rawPolygon) {
        if (fencePolygon != null) fencePolygon.remove();
        String[] rawElement = parseVertices(rawPolygon);
        PolygonOptions polygonOptions = new PolygonOptions();
        LatLngBounds.Builder builder = LatLngBounds.builder();
        LatLng latLng = null;
        int vertexCount = 0;
        if (rawElement != null) {
            for (String rawPoint : rawElement) {
                // The first part is latitude and the second is longitude, matching what
                // verticesJson writes.
                String[] str_point = rawPoint.split(",");
                latLng = new LatLng(AppUtils.toDouble(str_point[0]),
                        AppUtils.toDouble(str_point[1]));
                polygonOptions.add(latLng);
                builder.include(latLng);
                vertexCount++;
            }
            polygonOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
            polygonOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
            polygonOptions.strokeWidth(3);
            polygonOptions.visible(true);
            fencePolygon = map.addPolygon(polygonOptions);
            // Two or more points fit the bounds with no padding, one point centres at zoom 15, and
            // zero points leave the camera where it is.
            if (vertexCount >= 2) {
                LatLngBounds bounds = builder.build();
                // newLatLngBounds throws IllegalStateException if the map view has not been laid
                // out yet, so the move is then deferred to the next layout pass.
                try {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                } catch (IllegalStateException ise) {
                    final View mapView = mapFragment.getView();
                    if (mapView.getViewTreeObserver().isAlive())
                        mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @SuppressWarnings("deprecation")
                                    @Override
                                    public void onGlobalLayout() {
                                        // The listener removes itself so the camera moves only
                                        // once; before Jelly Bean the removal method had the older
                                        // name.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        else
                                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        // The deferred move uses a padding of 14 pixels instead of
                                        // 0.
                                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
                                    }
                                });
                }
            } else if (vertexCount == 1) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        }
    }

    /**
     * Only "circle" and "polygon" are drawn; any other stored shape leaves the map empty.
     */
    public void drawExistingPoi() {
        if (map == null)
            return;

        if (poi.getShape().equals("circle")) {
            LatLng pointLatLng = new LatLng(
                    Double.parseDouble(poi.getLatitude()),
                    Double.parseDouble(poi.getLongitude()));
            // The radius field is set here because onCreate's setProgress ran before the listener
            // was attached.
            radius = Integer.parseInt(poi.getRadius());
            drawCircle(pointLatLng, radius);
            // The listener is attached now, so this also runs onProgressChanged, which redraws the
            // circle at the same centre and radius.
            radiusSeekBar.setProgress(radius);
            setCircleMode(true);
        } else if (poi.getShape().equals("polygon")) {
            isCircleMode = false;
            // Only fencePolygon is drawn; vertices stays empty, so saving a polygon needs at least
            // three new taps.
            drawPolygon(poi.getVertices());
            setCircleMode(false);
        }
    }

    /**
     * Circle mode shows the circle and centre marker and hides both polygons and the vertex
     * markers; polygon mode does the reverse. The seek bar's visibility is left to the callers.
     */
    public void setCircleMode(boolean circleMode) {
        isCircleMode = circleMode;
        if (circleMode) {
            if (circle != null)
                circle.setVisible(true);
            if (centerMarker != null)
                centerMarker.setVisible(true);
            if (drawnPolygon != null) drawnPolygon.setVisible(false);
            if (fencePolygon != null)
                fencePolygon.setVisible(false);
            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).setVisible(false);
            }
        } else {
            if (fencePolygon != null)
                fencePolygon.setVisible(true);
            if (circle != null)
                circle.setVisible(false);
            if (centerMarker != null)
                centerMarker.setVisible(false);
            if (drawnPolygon != null) drawnPolygon.setVisible(true);
            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).setVisible(true);
            }
        }
        updateOverlayVisibility();
    }

    public void setSeekVisible(boolean show) {
        if (show)
            seekLayout.setVisibility(View.VISIBLE);
        else
            seekLayout.setVisibility(View.GONE);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // In polygon mode each tap appends a vertex and rebuilds the whole polygon from the list.
        // Example: after the third tap the polygon has three corners and the map holds three
        // vertex markers.
        if (!isCircleMode) {
            if (drawnPolygon != null) {
                drawnPolygon.remove();
                drawnPolygon = null;
            }
            vertices.add(latLng);
            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(vertices);
            polygonOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
            polygonOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
            polygonOptions.strokeWidth(3);
            polygonOptions.visible(true);
            drawnPolygon = map.addPolygon(polygonOptions);
            addVertexMarker(latLng, false);
        } else
            drawCircle(latLng, radius);
    }

    private com.google.gson.JsonArray verticesJson() {
        com.google.gson.JsonArray coordinates = new com.google.gson.JsonArray();
        // Returns null in circle mode; saveFence calls this only for polygons.
        if (isCircleMode) return null;
        for (int i = 0; i < vertices.size(); i++) {
            LatLng latLng = vertices.get(i);
            // String concatenation of the doubles, e.g. latitude 12.5 and longitude 77.25 give
            // "12.5,77.25".
            coordinates.add(latLng.latitude + "," + latLng.longitude);
        }
        return coordinates;
    }

    private void addVertexMarker(LatLng markerPosition, boolean shouldBeDraggable) {
        MarkerOptions options = new MarkerOptions();
        options.position(markerPosition);
        options.rotation(0);
        // The marker is tracked in markers so that setCircleMode and reset can reach it.
        Marker newMarker = map.addMarker(options);
        markers.add(newMarker);
    }

    private LatLng centerOf(List<LatLng> vertices) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < vertices.size(); i++) {
            LatLng vertex = vertices.get(i);
            builder.include(vertex);
        }
        // build throws IllegalStateException when no point was included, so this needs at least
        // one vertex; saveFence reaches it only with more than two.
        LatLngBounds bounds = builder.build();
        return bounds.getCenter();
    }

    public String[] parseVertices(String rawVertices) {
        // The input must be a JSON array whose elements read as strings; other input throws from
        // Gson.
        com.google.gson.JsonArray array = new JsonParser().parse(rawVertices).getAsJsonArray();
        String[] vertexArray = new String[array.size()];
        for (int i = 0; i < array.size(); i++)
            vertexArray[i] = array.get(i).getAsString();
        return vertexArray;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // The radius follows every progress change, including setProgress calls from code, and the
        // circle, once one has been drawn, is redrawn where it is.
        radius = i;
        if (circle != null)
            drawCircle(circle.getCenter(), radius);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful search keeps the place's address for the save dialog and moves the circle
        // to the place with the current radius. String.valueOf turns a missing address into
        // "null".
        if (requestCode == autocompleteRequestCode) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                address = String.valueOf(place.getAddress());
                drawCircle(place.getLatLng(), radius);
                Log.i(logTag, "Place: " + place.getName());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
            }
        }
    }
}
