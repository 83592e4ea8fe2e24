/*
 * Lets the user set a destination fence for the vehicle passed in the launch intent and post it to
 * the fleet server. The fence is a circle on a Google map, placed at a new location or at a point
 * of interest fetched from the server. A new location comes from a GPS fix, a map tap, a marker
 * drag or a Places search. Every placement path ends in drawGeofence, and submit sends that
 * circle's centre with the shared radius, the chosen date and time, and the notify flag. The map
 * exists only after onMapReady, which applies the starting mode. The POI fetch begun in onCreate
 * appends to the array that onStart seeds with a placeholder entry.
 */
package com.veltarel.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veltarel.AppLocationService;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.PointOfInterest;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.picker.OnItemPickListener;
import com.veltarel.picker.PoiPickerDialog;
import com.veltarel.util.AppUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import ui.dialog.alert.Dialog;
import ui.dialog.alert.DialogBuilder;
import ui.dialog.alert.DialogListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

/**
 * The activity is its own listener for clicks, marker drags, map readiness, map taps and seek-bar
 * changes, so all these callbacks read and write the fields below.
 */
public class ReachabilityActivity extends BaseActivity implements OnClickListener, GoogleMap.OnMarkerDragListener, OnMapReadyCallback, GoogleMap.OnMapClickListener, SeekBar.OnSeekBarChangeListener {

    SeekBar radiusSeekBar;
    ImageView existingPoiIcon, newLocationIcon;
    ImageView imgSearch;
    private SupportMapFragment mapFragment;
    private GoogleMap map = null;
    PoiPickerDialog poiPicker;
    TextView newLocationText;
    TextView existingPoiText;
    TextView submitButton;
    /**
     * Fence radius in metres, shared by the seek bar, the plus and minus listeners, POI picking
     * and submit; it starts at 100, the floor the decrease listener keeps.
     */
    int radius = 100;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    Calendar calendar = Calendar.getInstance();
    TextView poiNameText;
    TextView timeText;
    /**
     * Mirrors the notify switch as 1 or 0 and is sent as is; it stays 1 until the switch is
     * toggled.
     */
    int notifyFlag = 1;
    SwitchCompat notifySwitch;
    TextView addressText;
    String selectedAddress;
    PointOfInterest selectedPoi;

    private TextView fencePlusText;
    private TextView fenceMinusText;

    RelativeLayout addressLayout;
    LinearLayout selectPoiLayout;
    LinearLayout timeLayout;
    LinearLayout existingPoiLayout;
    /**
     * True selects the address and search input; false selects the POI picker.
     */
    boolean newLocationMode = true;

    LatLng currentLatLng;


    /**
     * Created on the first drawGeofence call and then only moved, so a single draggable marker is
     * on the map.
     */
    Marker marker;
    /**
     * Null until the first fence is drawn; submit and the seek bar both test it before using its
     * centre.
     */
    private Circle circle;
    /**
     * Request code that pairs the Places autocomplete launch with its result in onActivityResult.
     */
    private int autocompleteRequestCode = 1;


    /**
     * Parsed from poiJsonArray, so its first entry is the placeholder with id -1.
     */
    PointOfInterest[] pois;

    JsonArray poiJsonArray;

    ImageView minusButton, plusButton;

    Vehicle vehicle;

    /**
     * Fetches the POI list with the stored API token as a bearer header and rebuilds the picker
     * only on a success response that has a point_of_interests field.
     */
    public void loadPointsOfInterest() {

        FleetService service = ApiClient.createService(FleetService.class);
        service.getPois("Bearer " + AppUtils.getApiToken(this)).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onNetworkFailure(Throwable t) {
                String message = t.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
                if (AppUtils.isSuccessResponse(jsonResponse, ReachabilityActivity.this)) {
                    if (AppUtils.hasValidField(jsonResponse, "point_of_interests")) {
                        JsonArray jsonArray = jsonResponse.get("point_of_interests").getAsJsonArray();
                        // Appending keeps the placeholder seeded in onStart at the front, so the
                        // picker list begins with "Select POI".
                        poiJsonArray.addAll(jsonArray);
                        // Serialising and re-parsing the whole array turns the Gson tree into
                        // typed PointOfInterest objects, placeholder included.
                        pois = AppUtils.fromJson(AppUtils.toJson(poiJsonArray), PointOfInterest[].class);
                        populatePoiPicker();
                    }
                }
            }
        });


    }

    // Zoom level at which the whole circle fits on the map
    public int zoomForCircle(Circle circle) {
        // Used as is when no circle exists.
        int zoom = 14;
        if (circle != null) {
            // Worked example: if the radius is 1000, the value is 1500 and the scale is 3. 16 -
            // log2(3) is about 14.4, which the cast turns into 14. If the radius is 100, the scale
            // is 0.3, giving about 17.7 and so 17.
            double radius = circle.getRadius() + (circle.getRadius() / 2.0);
            double scale = radius / 500;
            // Each doubling of the padded radius lowers the zoom by one; a radius of about 333
            // gives a scale of 1 and so zoom 16.
            zoom = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoom;
    }

    /**
     * Clears both icons and hides both layouts before showing the chosen one. New-location mode
     * re-centres on the current GPS fix, while POI mode leaves the current fence in place.
     */
    public void setNewLocationMode(boolean isNewLocation) {
        newLocationMode = isNewLocation;
        newLocationIcon.setSelected(false);
        existingPoiIcon.setSelected(false);
        existingPoiLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        if (newLocationMode) {
            newLocationIcon.setSelected(true);
            addressLayout.setVisibility(View.VISIBLE);
            useCurrentLocation();
        } else {

            existingPoiLayout.setVisibility(View.VISIBLE);
            existingPoiIcon.setSelected(true);
        }
    }


    /**
     * Needs both fine and coarse permission. Without them it requests both under code 123, and
     * onRequestPermissionsResult repeats the same lookup.
     */
    public void useCurrentLocation() {

        if (ContextCompat.checkSelfPermission(ReachabilityActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ReachabilityActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            AppLocationService appLocationService = new AppLocationService(
                    ReachabilityActivity.this);
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // The dialog only offers the location settings; the code below still runs, so a fix
            // may be read even while it is showing.
            if (!gps_enabled) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("GPS Disabled!");
                builder.setMessage("Please enable your GPS to continue");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
            Location gpsLocation = appLocationService
                    .getLocation(LocationManager.GPS_PROVIDER);
            // With no GPS fix, the camera and the fence are left as they were.
            if (gpsLocation != null) {
                currentLatLng = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());

                map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 14));
                // drawGeofence starts its own camera animation to the fence's zoom, which takes
                // over from the zoom-14 move just above.
                drawGeofence(currentLatLng, radius);

            }

        } else {
            ActivityCompat.requestPermissions(ReachabilityActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);

        }
    }

    /**
     * Checks run in order: first the location label for the mode, then that a fence exists. The
     * first failure shows an error dialog and stops.
     */
    public void submitReachability() {

        String location = "";
        if (!newLocationMode) {
            // An id of 0 or less rejects the placeholder entry (id -1) as well as an empty choice.
            if (selectedPoi == null || selectedPoi.getId() <= 0) {
                showErrorDialog(this, "Please select POI");
                return;
            }
            location = selectedPoi.getName();
        } else {
            location = addressText.getText().toString();
            if (TextUtils.isEmpty(location.trim())) {
                showErrorDialog(this, "Please enter Address");
                return;
            }
        }
        // The destination is the fence's centre: without a GPS fix, a tap, a search or a POI
        // there is none yet.
        if (circle == null) {
            showErrorDialog(this, "Please select the location on the map");
            return;
        }

        // The label holds "dd-MMM-yyyy HH:mm", as built in onCreate and by the pickers, and is
        // converted to the server's "yyyy-MM-dd HH:mm:ss".
        String fencedDate = timeText.getText().toString();
        fencedDate = AppUtils.formatDate(fencedDate, "dd-MMM-yyyy HH:mm", "yyyy-MM-dd HH:mm:ss");

        FleetService service = ApiClient.createService(FleetService.class);

        // The centre sent is the circle's, not the marker's; both are set together in
        // drawGeofence. The vehicle id comes from the extra read in onStart.
        service.setDestination("Bearer " + AppUtils.getApiToken(this), vehicle.getId(), circle.getCenter().latitude, circle.getCenter().longitude, location, radius, fencedDate, notifyFlag).enqueue(new ApiCallback<JsonObject>(this, true) {
            @Override
            protected void onNetworkFailure(Throwable t) {
                String message = t.getMessage();

                Log.e("ssss", t.getMessage());
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
                Log.e("ssss", "error");
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
                // The success dialog's OK button also finishes the activity.
                showSuccessDialog(ReachabilityActivity.this, "Successfully Saved");
            }
        });

    }


    /**
     * Builds the name list in array order and replaces any earlier picker. With no parsed POIs it
     * returns before touching the picker or its label.
     */
    public void populatePoiPicker() {

        ArrayList<String> items = new ArrayList<>();
        if (pois == null) {
            return;
        }
        for (PointOfInterest poi : pois) {
            items.add(poi.getName());
        }
        poiPicker = new PoiPickerDialog(this, items, "Select POI");
        // Resets the label to the prompt, so a previous choice is no longer shown after a rebuild.
        poiNameText.setText("Select POI");
        poiPicker.setTitleColor(getResources().getColor(R.color.colorAccent));
        poiPicker.setSearchIconColor(getResources().getColor(R.color.colorAccent));
        poiPicker.setSearchTextColor(getResources().getColor(R.color.colorAccent));
        poiPicker.setItemColor(getResources().getColor(R.color.colorAccent));
        poiPicker.setItemDividerColor(getResources().getColor(R.color.colorAccent));
        poiPicker.setCloseColor(getResources().getColor(R.color.colorAccent));
        poiPicker.setCancellable(true);
        poiPicker.setUseContainsFilter(true);
        poiPicker.setShowKeyboard(false);

        poiPicker.setOnItemPickListener(new OnItemPickListener() {
            @Override
            public void onItemPicked(String item, int position) {
                // Matching is by name, ignoring case, rather than by the picked position. The loop
                // does not stop at a match, so if names repeat, the last match sets the selection
                // and the fence.
                for (PointOfInterest poi : pois) {
                    if (poi.getName().toLowerCase().equals(item.toLowerCase())) {
                        selectedPoi = poi;
                        poiNameText.setText(poi.getName());
                        // The placeholder (id -1) falls back to the current GPS location instead
                        // of drawing at its coordinates.
                        if (selectedPoi.getId() > 0) {
                            radius = 100;
                            // A POI radius that is null or 0 or less keeps the default of 100
                            // metres.
                            if (poi.getRadius() != null && Integer.parseInt(poi.getRadius()) > 0) {
                                radius = Integer.parseInt(poi.getRadius());
                            }
                            drawGeofence(new LatLng(Double.parseDouble(poi.getLatitude()), Double.parseDouble(poi.getLongitude())), radius);
                        } else {
                            useCurrentLocation();
                        }
                    }
                }
            }
        });
    }


    /**
     * Modal error dialog; touching outside does not close it, and OK only dismisses it.
     */
    public void showErrorDialog(Context context, String message) {
        DialogBuilder dialog = new DialogBuilder(context);
        dialog.setTitle("Error!");
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton("OK", new DialogListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.build().show();
    }

    /**
     * Modal success dialog whose OK closes the activity along with the dialog.
     */
    public void showSuccessDialog(Context context, String message) {
        DialogBuilder dialog = new DialogBuilder(context);
        dialog.setTitle("Success!");
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton("OK", new DialogListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.build().show();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMarkerDragListener(this);
        map.setOnMapClickListener(this);
        // Applying the mode now, when the map exists, is what draws the first fence from GPS in
        // new-location mode.
        setNewLocationMode(newLocationMode);


    }


    @Override
    public void onMarkerDragEnd(Marker marker) {

        // Redraws at the drop point so the circle follows the dragged marker.
        drawGeofence(marker.getPosition(), radius);


    }

    @Override
    public void onMapClick(LatLng latLng) {

        // A tap moves the marker and the fence there, keeping the current radius.
        drawGeofence(latLng, radius);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Places search result is handled. A cancel matches neither branch and leaves the
        // address and the fence unchanged.
        if (requestCode == autocompleteRequestCode) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                selectedAddress = String.valueOf(
                        place.getAddress());
                addressText.setText(selectedAddress);
                // The fence moves to the place's coordinates, and the address text becomes the
                // label that submit sends.
                drawGeofence(place.getLatLng(), radius);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
            }
        }
    }

    /**
     * Steps the radius up by 10 metres, capped at 5000 to match the seek bar's maximum; for
     * example, 4995 becomes 5005 and is clamped to 5000.
     */
    class RadiusIncreaseListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            radius += 10;
            if (radius > 5000) {
                radius = 5000;
            }
            // Setting the progress calls onProgressChanged, which stores the radius and redraws
            // the fence.
            radiusSeekBar.setProgress(radius);
        }
    }

    /**
     * Steps the radius down by 10 metres with a floor of 100; for example, 105 becomes 95 and is
     * raised to 100. The floor applies to these buttons only, since the seek bar's range runs from
     * 0 to 5000.
     */
    class RadiusDecreaseListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            radius -= 10;
            if (radius < 100) {
                radius = 100;
            }
            radiusSeekBar.setProgress(radius);

        }
    }

    @Override
    public void onClick(View view) {
        // Each text label and its icon share one case, so either one switches the mode.
        switch (view.getId()) {
            case R.id.txt_existing_poi:
            case R.id.img_existing_poi:
                setNewLocationMode(false);
                break;
            case R.id.txt_new_location:
            case R.id.img_new_location:
                setNewLocationMode(true);
                break;
            case R.id.img_search:
                // Set the fields to specify which types of place data to
                // return after the user has made a selection.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

                // Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fields)
                        .build(this);
                // The chosen place returns through onActivityResult under the same request code.
                startActivityForResult(intent, autocompleteRequestCode);
                break;
            case R.id.layoutSelectPoi:
                // The picker is null until POIs have been parsed, so taps before the fetch
                // succeeds do nothing.
                if (poiPicker != null)
                    poiPicker.show();
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reachability);

        Bundle extras = getIntent().getExtras();
        Vehicle device = extras.getParcelable("device");

        notifySwitch = (SwitchCompat) findViewById(R.id.switch_notify);
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked sends 1 and unchecked sends 0.
                notifyFlag = isChecked ? 1 : 0;
            }
        });

        existingPoiLayout = findViewById(R.id.lyt_exist_poi);
        addressLayout = findViewById(R.id.lyt_address);

        fencePlusText = (TextView) findViewById(R.id.fence_plus);
        fenceMinusText = (TextView) findViewById(R.id.fence_minus);

        // The labels show the bounds the plus and minus listeners enforce.
        fenceMinusText.setText(getString(R.string.fence_min_meter, 100));
        fencePlusText.setText(getString(R.string.fence_min_meter, 5000));
        fencePlusText.setOnClickListener(new RadiusIncreaseListener());
        fenceMinusText.setOnClickListener(new RadiusDecreaseListener());

        minusButton = findViewById(R.id.imgMinus);
        minusButton.setOnClickListener(new RadiusDecreaseListener());
        plusButton = findViewById(R.id.imgPlus);
        plusButton.setOnClickListener(new RadiusIncreaseListener());

        selectPoiLayout = findViewById(R.id.layoutSelectPoi);
        selectPoiLayout.setOnClickListener(this);
        timeLayout = findViewById(R.id.lyt_time);

        poiNameText = findViewById(R.id.txt_poi_name);
        timeText = findViewById(R.id.txt_time);

        addressText = findViewById(R.id.txt_address);
        newLocationText = findViewById(R.id.txt_new_location);

        newLocationText.setOnClickListener(this);
        existingPoiText = findViewById(R.id.txt_existing_poi);
        existingPoiText.setOnClickListener(this);

        newLocationIcon = findViewById(R.id.img_new_location);
        newLocationIcon.setSelected(true);
        newLocationIcon.setOnClickListener(this);

        existingPoiIcon = findViewById(R.id.img_existing_poi);
        existingPoiIcon.setOnClickListener(this);

        radiusSeekBar = findViewById(R.id.seek_circle_radius);
        // The maximum matches the 5000-metre cap in RadiusIncreaseListener.
        radiusSeekBar.setMax(5000);
        // Set before the listener is attached, so no redraw is attempted before the map exists.
        radiusSeekBar.setProgress(radius);
        radiusSeekBar.setOnSeekBarChangeListener(this);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The map arrives later in onMapReady, which is where the first fence can be drawn.
        mapFragment.getMapAsync(this);


        // The Places client is set up here so the search intent can be built when the search icon
        // is tapped.
        Places.initialize(getApplicationContext(), getResources().getString(R.string.google_api_key));
        Places.createClient(this);

        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setOnClickListener(this);


        dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        timeFormat = new SimpleDateFormat("HH:mm");
        timeText.setText(dateFormat.format(calendar.getTime()));
        // The label starts as today's date and time in "dd-MMM-yyyy HH:mm", the form that submit
        // converts.
        timeText.setText(timeText.getText().toString() + " " + timeFormat.format(calendar.getTime()));

        timeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar calendarDialog = Calendar.getInstance();
                try {
                    // The date-only pattern reads the leading date of the label and stops before
                    // the time. If parsing fails, the dialog opens on today.
                    Date date = dateFormat.parse(timeText.getText().toString());
                    calendarDialog.setTime(date);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The date dialog is created further down in onCreate, and this click can only
                // come after onCreate has finished.
                datePickerDialog.updateDate(
                        calendarDialog.get(Calendar.YEAR),
                        calendarDialog.get(Calendar.MONTH),
                        calendarDialog.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        // Picking a date rewrites the label to the date alone, then opens the time picker, whose
        // callback appends " HH:mm" (or, if it is cancelled, the time shown before).
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, month, day);

                timePickerDialog.setOnCancelListener(keepTime(timeText));
                timeText.setText(dateFormat.format(newDate.getTime()));

                timePickerDialog.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Opens at the hour and minute from when the activity was created, in 24-hour form.
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                Calendar newTime = Calendar.getInstance();
                newTime.set(Calendar.HOUR_OF_DAY, hour);
                newTime.set(Calendar.MINUTE, minute);
                // Appends to the date-only text that onDateSet has just written.
                timeText.setText(timeText.getText().toString() + " " + timeFormat.format(newTime.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        submitButton = (TextView) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                submitReachability();
            }
        });

        // Started here, but the response is handled later, after onStart has created poiJsonArray.
        loadPointsOfInterest();


    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Runs for user drags and also for setProgress calls from the plus and minus listeners.
        radius = progress;
        // Before the first fence only the radius is kept; the fence is drawn with it later.
        if (circle != null)
            drawGeofence(circle.getCenter(), radius);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 123 is the code used by useCurrentLocation's permission request.
        if (requestCode == 123) {
            // Either the fine or the coarse grant is enough. The second result is read only when
            // the first was denied, and the request asked for two permissions.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                // Repeats the GPS check and fix lookup from useCurrentLocation, without checking
                // the permissions again.
                AppLocationService appLocationService = new AppLocationService(
                        ReachabilityActivity.this);
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gps_enabled) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("GPS Disabled!");
                    builder.setMessage("Please enable your GPS to continue");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
                Location gpsLocation = appLocationService
                        .getLocation(LocationManager.GPS_PROVIDER);
                if (gpsLocation != null) {
                    currentLatLng = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 14));
                    drawGeofence(currentLatLng, radius);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Bundle extras = getIntent().getExtras();
        // The vehicle is read again from the "device" extra on each start and supplies the id that
        // submit sends.
        vehicle = extras.getParcelable("device");
        // Each start resets the array to a single placeholder with id -1, which submit rejects and
        // the picker maps to the current location.
        poiJsonArray = new JsonArray();
        JsonObject obj = new JsonObject();
        obj.addProperty("id", -1);
        obj.addProperty("name", "Select POI");
        poiJsonArray.add(obj);
        // On the first start no POIs are parsed yet, so this returns at once. Later starts rebuild
        // the picker from the POIs parsed earlier.
        populatePoiPicker();
    }

    /**
     * The map must be ready. Each call replaces the circle, creates the marker the first time and
     * moves it after that, then zooms the camera to fit the new circle.
     */
    public void drawGeofence(LatLng latLng, int radius) {
        if (circle != null) {
            circle.remove();
        }
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().draggable(true).position(latLng));
        } else {
            marker.setVisible(true);
            marker.setPosition(latLng);
        }
        CircleOptions options = new CircleOptions()
                .center(latLng)
                .radius(radius)
                .fillColor(getResources().getColor(R.color.efence_fill_color))
                .strokeColor(getResources().getColor(R.color.efence_s_color))
                .strokeWidth(3)
                .visible(true);
        // Storing the new circle is what submit and the seek bar rely on for the current centre.
        circle = map.addCircle(options);
        // For a radius of 100 the zoom works out to 17, and for 1000 it is 14.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(circle.getCenter(), zoomForCircle(circle)));

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }
}
