/*
 * Shows a trip summary (route length, top speed, driving time and stopped time) for one vehicle
 * over a date range, fetched from the fleet history API. The vehicles arrive through the launching
 * intent as a parcelable array under "devices". The first vehicle is selected at start, and the
 * range starts as today only. The date row opens a range dialog and the vehicle row opens a popup
 * list. Both update startDate, endDate or selectedVehicle and then call loadReport, which reads
 * selectedVehicle and takes the range as arguments.
 */
package com.veltarel.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.adapter.VehicleSpinnerAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.dialog.DateRangeDialog;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Response;

public class GeneralReportActivity extends BaseActivity{
    /**
     * Result labels; each keeps its previous text when a response lacks its field.
     */
    TextView toolbarDateText, vehicleNameText, routeLengthText, topSpeedText, moveDurationText,
            stopDurationText;
    LinearLayout dropdownAnchor, dateSelectLayout;
    /**
     * Array received from the intent; positions in the dropdown list index directly into it.
     */
    Vehicle [] vehicles;
    /**
     * Vehicle whose report is shown; while null, loadReport does nothing.
     */
    Vehicle selectedVehicle;
    /**
     * Only its date part is formatted into the yyyy-MM-dd strings below, so the time of day never
     * reaches a request.
     */
    Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat dateFormat;
    PopupWindow vehicleDropdown;
    /**
     * Current range as date-only yyyy-MM-dd strings. loadReport appends the times of day to its
     * own copies, so these fields stay date-only and can be handed back to the range dialog.
     */
    String startDate, endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_report);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");


        vehicleNameText = (TextView) findViewById(R.id.txt_vehicle_name);
        dateSelectLayout = (LinearLayout)  findViewById(R.id.linearDateSelect);
        toolbarDateText = (TextView) findViewById(R.id.txt_toolbar_date);


        calendar.set(Calendar.HOUR_OF_DAY,  0);
        calendar.set(Calendar.MINUTE,  0);
        calendar.set(Calendar.SECOND,  0);

        routeLengthText = (TextView) findViewById(R.id.txt_route_length);
        topSpeedText = (TextView) findViewById(R.id.txt_top_speed);
        moveDurationText = (TextView) findViewById(R.id.txt_move_duration);
        stopDurationText = (TextView) findViewById(R.id.txt_stop_duration);

        Bundle savedState = getIntent().getExtras();
        // The intent must carry extras; the array stored under "devices" is converted into Vehicle
        // objects.
        vehicles = Vehicle.toObjects(savedState.getParcelableArray("devices"));

        // Both ends start as today's date, so the first report covers one whole day and the
        // toolbar shows the same "MMM dd" twice.
        startDate = dateFormat.format(calendar.getTime());
        endDate = dateFormat.format(calendar.getTime());

        toolbarDateText.setText(AppUtils.formatDate(startDate, "yyyy-MM-dd", "MMM dd") + " - " + AppUtils.formatDate(endDate, "yyyy-MM-dd", "MMM dd") );


        dateSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the current range; onRangeSelected stores the picked dates
                // and reloads the report for the same vehicle.
                DateRangeDialog rangeDialog = new DateRangeDialog(GeneralReportActivity.this, startDate, endDate) {
                    @Override
                    protected void onRangeSelected(String start, String end) {
                        toolbarDateText.setText(AppUtils.formatDate(start, "yyyy-MM-dd", "MMM dd") + " - " + AppUtils.formatDate(end, "yyyy-MM-dd", "MMM dd"));
                        startDate = start;
                        endDate = end;
                        loadReport(start, end);

                    }
                };
                rangeDialog.show();
            }
        });

        dropdownAnchor = (LinearLayout) findViewById(R.id.linearLayoutForDropdown);

        dropdownAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // vehicleDropdown is assigned further down in onCreate, but clicks arrive after
                // onCreate has returned, so it is set by then. The popup opens under the tapped
                // row, shifted 5 pixels left.
                vehicleDropdown.showAsDropDown(view, -5, 0);
            }
        });



         // With a null or empty vehicle array, selectedVehicle stays null and loadReport returns
         // at once, so nothing is requested.
         if(vehicles != null && vehicles.length > 0) {
             vehicleNameText.setText(vehicles[0].getName());
             selectedVehicle = vehicles[0];
         }

        // Built after the first vehicle is chosen; the adapter receives the vehicles array as it
        // is at this point.
        vehicleDropdown = createVehicleDropdown();

        // Initial load for today; it returns at once when no vehicle was received.
        loadReport(startDate, endDate);
    }

    public void loadReport(String start, String end){
        if (selectedVehicle == null) return;

        // Widens the dates to whole days: a range from one yyyy-MM-dd date to the same date
        // becomes that date at 00:00:00 through the same date at 23:59:59.
        start += " 00:00:00";
        end += " 23:59:59";

        // Each of the three callbacks below dismisses this progress dialog, whatever the outcome.
        AppUtils.showProgressDialog(GeneralReportActivity.this, "Please wait...");
        FleetService service = ApiClient.createService(FleetService.class);

        // Sends the token as a Bearer value together with the vehicle id, the widened range and
        // the device id.
        service.getHistory("Bearer " + AppUtils.getApiToken(this), selectedVehicle.getId(), start, end, "0", AppUtils.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onNetworkFailure(Throwable throwable) {
                AppUtils.dismissProgressDialog();
                throwable.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                AppUtils.dismissProgressDialog();
                JsonObject jsonResponse = response.body();
                // An error body without a usable "message" gets the fallback text; otherwise the
                // server's message is shown.
                if (jsonResponse == null || jsonResponse.isJsonNull() || !AppUtils.hasValidField(jsonResponse, "message"))
                    Toast.makeText(GeneralReportActivity.this, "History not available", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();


            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                AppUtils.dismissProgressDialog();

                JsonObject jsonResponse = response.body();
                // A status of 0 means no report: only a message is shown. Any other status, or a
                // missing status field, fills the labels.
                if (AppUtils.hasValidField(jsonResponse, "status") && jsonResponse.get("status").getAsInt() == 0) {
                    if (jsonResponse == null || jsonResponse.isJsonNull() || !AppUtils.hasValidField(jsonResponse, "message"))
                        Toast.makeText(getApplicationContext(), "History not available", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                } else {

                    // Each label changes only when its field is present, so fields missing from
                    // this response leave the old values on screen. "stops_duration" goes to
                    // stopDurationText and "drives_duration" goes to moveDurationText.
                    if(AppUtils.hasValidField(jsonResponse, "route_length"))
                        routeLengthText.setText(jsonResponse.get("route_length").getAsString());

                    if(AppUtils.hasValidField(jsonResponse, "top_speed"))
                        topSpeedText.setText(jsonResponse.get("top_speed").getAsString());

                    if(AppUtils.hasValidField(jsonResponse, "stops_duration"))
                        stopDurationText.setText(jsonResponse.get("stops_duration").getAsString());

                    if(AppUtils.hasValidField(jsonResponse, "drives_duration"))
                        moveDurationText.setText(jsonResponse.get("drives_duration").getAsString());
                }
            }
        });
    }

    /**
     * Builds a white popup holding a ListView of all vehicles, used like a spinner. Picking a row
     * selects that vehicle and reloads the report for the current range.
     */
    public PopupWindow createVehicleDropdown() {
        //init popup window
        PopupWindow popup = new PopupWindow(this);

        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        //set list adapter
        ListView carListView = new ListView(this);
        carListView.setDivider(null);

        VehicleSpinnerAdapter adapter = new VehicleSpinnerAdapter(this, vehicles);
        carListView.setAdapter(adapter);

        //handle select popup item click
        carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list was created with this activity as its context, so the row's context
                // casts back to it.
                GeneralReportActivity activity = (GeneralReportActivity)view.getContext();

                Animation myAlphaAnimation = AnimationUtils.loadAnimation(view.getContext(),
                        android.R.anim.fade_in);
                // A 10 ms fade-in gives the picked row brief feedback as the popup closes.
                myAlphaAnimation.setDuration(10);

                view.startAnimation(myAlphaAnimation);
                activity.vehicleDropdown.dismiss();


                // position indexes vehicles directly, matching the adapter built from the same
                // array.
                selectedVehicle = vehicles[position];

                vehicleNameText.setText(vehicles[position].getName());

                // startDate and endDate are kept, so switching vehicles reuses the chosen range.
                loadReport(startDate, endDate);
            }
        });


        //set width/height to make it look like a spinner
        popup.setFocusable(true);
        // Full width, with height following the list's content.
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setContentView(carListView);

        //return it
        return popup;
    }

}
