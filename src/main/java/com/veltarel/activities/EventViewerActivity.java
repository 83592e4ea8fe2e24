/*
 * Shows one vehicle's event report (stoppages, overspeeds or trip summaries, chosen by the "type"
 * extra) as a list, with a map in a bottom sheet. onCreate wires the toolbar controls, picks the
 * first vehicle from the "devices" extra and calls loadReport for today. The vehicle popup and the
 * date-range dialog update selectedVehicle or startDate/endDate and call loadReport again.
 * loadReport sets resultKey before sending the request, so the success callback reads the matching
 * array, and showEvents binds that array to the list. Tapping a row stores latitude, longitude and
 * selectedAddress, which showLocationOnMap and MarkerInfoAdapter read once onMapReady has supplied
 * googleMap.
 */
package com.veltarel.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.veltarel.adapter.EventInfoAdapter;
import com.veltarel.adapter.VehicleSpinnerAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.EventInfo;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.dialog.DateRangeDialog;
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
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so the map fragment can hand over its map; the OnItemClickListener
 * implementation is registered on the list in onCreate, but showEvents replaces it with its own
 * listener.
 */
public class EventViewerActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnMapReadyCallback {
    /**
     * Vehicles from the "devices" extra; the popup adapter is built from this same array, so a
     * popup position indexes it directly.
     */
    Vehicle[] vehicles;
    Vehicle selectedVehicle;
    PopupWindow vehiclePopup;
    LinearLayout dropdownLayout;
    LinearLayout dateSelectLayout;
    TextView vehicleNameText;
    TextView messageText;
    TextView dateText;
    /**
     * Used only to produce today's date for the initial range; its time fields are zeroed in
     * onCreate.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Filled from the "type" extra; loadReport and showEvents compare it with "stoppage",
     * "overspeed" and "trip summary".
     */
    String reportType = "";
    // JSON key that holds the event list for the current report type
    String resultKey = "";
    /**
     * The latest report call, reassigned on every loadReport.
     */
    Call<JsonObject> request;
    LinearLayout mapSheet;
    LinearLayout notFoundLayout;
    BottomSheetBehavior bottomSheet;
    ImageView closeImage;
    EventInfoAdapter eventAdapter;
    ListView listView;

    /**
     * Current range as yyyy-MM-dd strings, both today at start; the vehicle popup reuses them when
     * it reloads the report.
     */
    String startDate;
    String endDate;
    private SimpleDateFormat dateFormat;
    /**
     * Coordinates of the last tapped row, written just before showLocationOnMap reads them.
     */
    private double latitude;
    private double longitude;
    private GoogleMap googleMap;
    /**
     * Address of the last tapped row; MarkerInfoAdapter prefers it over the vehicle's own address.
     */
    private String selectedAddress;
    /**
     * Row that is currently highlighted, kept so the next tap can clear its background.
     */
    private View selectedRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_viewer);
        notFoundLayout = (LinearLayout) findViewById(R.id.linearNotFound);
        messageText = (TextView) findViewById(R.id.txt_message);

        // Zeroing the time gives midnight today; the yyyy-MM-dd format drops the time anyway, so
        // startDate and endDate below both become today's date string.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        closeImage = (ImageView) findViewById(R.id.closeImage);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon is the way this sheet is set to hidden.
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        mapSheet = (LinearLayout) findViewById(R.id.mapSheet);
        SimpleDateFormat df = new SimpleDateFormat("MMM dd");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        reportType = getIntent().getStringExtra("type");
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras holding the "devices" parcelable array.
        vehicles = Vehicle.toObjects(bundle.getParcelableArray("devices"));
        // The popup's adapter is bound to the vehicles array read on the line above, so this call
        // has to come after it.
        vehiclePopup = createVehiclePopup();
        vehicleNameText = (TextView) findViewById(R.id.txt_vehicle_name);
        dateSelectLayout = (LinearLayout) findViewById(R.id.linearDateSelect);
        dateText = (TextView) findViewById(R.id.txt_toolbar_date);
        startDate = dateFormat.format(calendar.getTime());
        endDate = dateFormat.format(calendar.getTime());

        // The toolbar label shows the range as "MMM dd - MMM dd", converted from the stored
        // yyyy-MM-dd strings.
        dateText.setText(AppUtils.formatDate(startDate, "yyyy-MM-dd", "MMM dd") + " - " + AppUtils.formatDate(endDate, "yyyy-MM-dd", "MMM dd"));

        dateSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // The dialog opens on the current range; on selection, the label and
                        // stored range are updated before the report is reloaded with the new
                        // dates.
                        new DateRangeDialog(EventViewerActivity.this, startDate, endDate) {
                            @Override
                            protected void onRangeSelected(String sDate, String eDate) {
                                dateText.setText(AppUtils.formatDate(sDate, "yyyy-MM-dd", "MMM dd") + " - " + AppUtils.formatDate(eDate, "yyyy-MM-dd", "MMM dd"));
                                startDate = sDate;
                                endDate = eDate;
                                loadReport(sDate, eDate);
                            }
                        }.show();
            }
        });

        dropdownLayout = (LinearLayout) findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the vehicle list just below the dropdown, shifted 5 pixels to the left.
                vehiclePopup.showAsDropDown(v, -5, 0);
            }
        });


        // With no vehicles, selectedVehicle stays null and loadReport returns without sending any
        // request.
        if (vehicles != null && vehicles.length > 0) {
            vehicleNameText.setText(vehicles[0].getName());
            selectedVehicle = vehicles[0];
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady; until then googleMap is null and
        // showLocationOnMap does nothing.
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

        listView = (ListView) findViewById(R.id.list);
        // This listener is replaced by the one set in showEvents once a report has rows.
        listView.setOnItemClickListener(this);

        bottomSheet = BottomSheetBehavior.from(mapSheet);
        // Whenever the sheet enters the dragging state, it is set straight back to expanded.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_DRAGGING){
                    EventViewerActivity.this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // First load, for today's range and the first vehicle.
        loadReport(startDate, endDate);
    }

    /**
     * Requests the report for selectedVehicle from sDate 00:00:00 to eDate 23:59:59. The report
     * type selects both the endpoint and resultKey: "stoppage" gives stoppages, "overspeed" gives
     * overSpeeds through the speed-limit endpoint, and "trip summary" gives drives. A progress
     * dialog is shown first, and each callback below dismisses it.
     */
    public void loadReport(String sDate, String eDate) {
        if (selectedVehicle == null) return;
        showProgressDialog("Please wait...");

        FleetService fservice = ApiClient.createService(FleetService.class);
        if (reportType.equals("stoppage")) {
            resultKey = "stoppages";
            // Each branch sends the bearer token, the vehicle id, full-day time bounds and the
            // Android ID; the "0" arguments are passed as they stand.
            request = fservice.getReport("Bearer " + AppUtils.getApiToken(getApplicationContext()), reportType, selectedVehicle.getId(), sDate, "00:00:00", eDate, "23:59:59", "0", AppUtils.getAndroidId(this));
        } else if (reportType.equals("overspeed")) {
            resultKey = "overSpeeds";
            request = fservice.getSpeedLimitReport("Bearer " + AppUtils.getApiToken(getApplicationContext()), reportType, selectedVehicle.getId(), sDate, "00:00:00", eDate, "23:59:59", "0", "0", AppUtils.getAndroidId(this));
        } else if (reportType.equals("trip summary")) {
            resultKey = "drives";
            // For trip summaries the server is sent the type "drives", not the reportType string.
            request = fservice.getReport("Bearer " + AppUtils.getApiToken(getApplicationContext()), "drives", selectedVehicle.getId(), sDate, "00:00:00", eDate, "23:59:59", "0", AppUtils.getAndroidId(this));
        }

        request.enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onNetworkFailure(Throwable t) {
                dismissProgressDialog();
            }

            @Override
            protected void onApiError(Response<JsonObject> resp) {
                // An error response only shows its "message" as a toast; the list keeps what it
                // showed before.
                dismissProgressDialog();
                JsonObject object = resp.body();
                if (object != null && !object.isJsonNull() && AppUtils.hasValidField(object, "message")) {
                    Toast.makeText(getApplicationContext(), object.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onSuccess(Response<JsonObject> resp) {
                dismissProgressDialog();

                JsonObject object = resp.body();
                // Rows are shown only if AppUtils' success check passes and resultKey holds a
                // valid field; an empty array shows the not-found layout instead of the list.
                if (AppUtils.isSuccessResponse(object, EventViewerActivity.this) && AppUtils.hasValidField(object, resultKey)) {

                    JsonArray array = object.get(resultKey).getAsJsonArray();
                    if (array == null || array.isJsonNull() || array.size() <= 0) {
                        listView.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        notFoundLayout.setVisibility(View.GONE);
                        showEvents(array);
                    }
                } else if (object != null && !object.isJsonNull() && AppUtils.hasValidField(object, "message")) {
                    listView.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                    messageText.setText(object.get("message").getAsString());
                } else {
                    listView.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * Builds a full-width, focusable dropdown that lists the vehicles. Picking one fades the row
     * in over 10 ms, dismisses the popup, makes that vehicle current and reloads the report for
     * the stored range.
     */
    public PopupWindow createVehiclePopup() {
        final PopupWindow pWindow = new PopupWindow(this);
        pWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ListView listView = new ListView(this);
        listView.setDivider(null);
        VehicleSpinnerAdapter adapter = new VehicleSpinnerAdapter(this, vehicles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's context is cast back to this activity to reach its popup,
                // which relies on the adapter inflating rows with the activity it was given above.
                EventViewerActivity caller = (EventViewerActivity) view.getContext();
                Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                animation.setDuration(10);
                view.startAnimation(animation);
                caller.vehiclePopup.dismiss();
                // position indexes vehicles directly, because the adapter was built from the same
                // array.
                selectedVehicle = vehicles[position];
                vehicleNameText.setText(vehicles[position].getName());
                loadReport(startDate, endDate);
            }
        });

        pWindow.setFocusable(true);
        pWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pWindow.setContentView(listView);
        return pWindow;
    }

    /**
     * Required by the interface; row clicks are handled by the listener set in showEvents.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Turns the array into EventInfo[] through a JSON round trip and binds a new adapter, which
     * uses the overspeed row layout for every report type. Trip summaries also get a grey 2-pixel
     * divider; for other types the list keeps whatever divider it already has.
     */
    public void showEvents(JsonArray obj) {
        EventInfo[] eventInfos = AppUtils.fromJson(AppUtils.toJson(obj), EventInfo[].class);
        if (reportType.equals("trip summary")) {
            // getColor with a theme argument exists from API 23 (M); older versions use the
            // single-argument form.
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

                // The sheet is opened before the location is checked, so it opens even for a row
                // without coordinates.
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

                // Only one row stays highlighted: the previous row's background is cleared before
                // the new row is coloured.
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

                // Each blank point field falls back to its start_ counterpart on its own. For
                // example, an empty latitude with start_latitude "12.5" gives 12.5, while a
                // non-blank longitude is kept as it is.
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

                // Both coordinates must be non-blank to place a marker; otherwise a toast reports
                // that the location is missing.
                if (lat != null && lat.trim().length() > 0 && lng != null && lng.trim().length() > 0) {
                    latitude = Double.parseDouble(lat);
                    longitude = Double.parseDouble(lng);
                    showLocationOnMap();
                } else {
                    Toast.makeText(EventViewerActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stores the map so that showLocationOnMap can draw on it; the map type comes from AppUtils'
     * setting, zoom buttons are on and the map toolbar is off.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        googleMap.setMapType(AppUtils.getMapType(getApplicationContext()));
        googleMap.setTrafficEnabled(false);
        googleMap.setIndoorEnabled(false);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Replaces everything on the map with a single marker at latitude/longitude, opens its info
     * window at once and animates the camera to zoom level 10. Does nothing before onMapReady.
     */
    private void showLocationOnMap() {
        if (googleMap != null) {
            googleMap.clear();
            googleMap.setInfoWindowAdapter(new MarkerInfoAdapter());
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
     * Supplies the whole info window as a custom view. The title is the vehicle's title if
     * non-blank, otherwise its name; the address is the tapped row's address if non-blank,
     * otherwise the vehicle's.
     */
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            String name = selectedVehicle.getName();
            String address = selectedVehicle.getAddress();
            if (selectedVehicle.getTitle() != null && selectedVehicle.getTitle().trim().length() > 0) {
                name = selectedVehicle.getTitle();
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


                // The view is measured with no constraints and laid out at its own measured size,
                // so it has a real size when the map draws it.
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
