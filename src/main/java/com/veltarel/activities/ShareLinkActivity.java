/*
 * Form for creating or editing a shared link for one vehicle, with a name and a start and expiry
 * date-time. onCreate sets up the date and time pickers and the default times, fills the fields
 * from a "share_link" extra when one is passed, then loads the vehicle list from the API. The
 * loaded list picks the default vehicle and feeds a searchable picker that updates
 * selectedVehicle. Submitting checks the name and vehicle, then saveShareLink converts the shown
 * dd-MMM-yyyy HH:mm values to yyyy-MM-dd HH:mm:ss and sends a create or update call. The fields
 * vehicles, selectedVehicle and shareLink are shared between the load, pick and save steps.
 */
package com.veltarel.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.dialog.OnItemPickListener;
import com.veltarel.dialog.SearchableListDialog;
import com.veltarel.model.ShareLink;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class ShareLinkActivity extends BaseActivity {
    /**
     * Stays null until vehicles load; the submit handler refuses to save while it is null.
     */
    Vehicle selectedVehicle;
    TextView deviceNameView;
    TextView nameView;
    TextView startAtView;
    TextView expiryAtView;
    /**
     * Used to resolve a picked name back to its Vehicle.
     */
    Vehicle[] vehicles;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private DatePickerDialog startDatePicker;
    private DatePickerDialog expiryDatePicker;
    private TimePickerDialog startTimePicker;
    private TimePickerDialog expiryTimePicker;
    Button submitButton;
    /**
     * Set to today at 00:00 for the start defaults and then changed to Friday 23:59 for the expiry
     * defaults, so the start pickers must be built before that change.
     */
    Calendar calendar = Calendar.getInstance();
    SearchableListDialog vehiclePicker;
    /**
     * Non-null only when editing an existing link; it chooses between the update and create calls.
     */
    ShareLink shareLink;
    LinearLayout expiryLayout;
    LinearLayout startLayout;

    /**
     * Shows a progress dialog and requests the devices with the bearer token. On success it parses
     * "devices" into vehicles, selects the first one, or the link's device when editing, and
     * builds the picker from their names. Both failure paths only dismiss the progress dialog.
     */
    public void loadVehicles() {
        showProgressDialog("Please wait...");
        FleetService service = ApiClient.createService(FleetService.class);
        Call<JsonObject> call = service.getDevices("Bearer " + AppUtils.getApiToken(this), "1", 0);
        call.enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onNetworkFailure(Throwable throwable) {
                dismissProgressDialog();
                String message = throwable.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                dismissProgressDialog();
                JsonObject jsonResponse = response.body();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                dismissProgressDialog();
                JsonObject jsonResponse = response.body();
                // If the response fails these checks or holds no vehicles, vehiclePicker and
                // selectedVehicle stay null.
                if (AppUtils.isSuccessResponse(jsonResponse, ShareLinkActivity.this)) {
                    if (AppUtils.hasValidField(jsonResponse, "devices")) {
                        JsonArray jsonArray = jsonResponse.get("devices").getAsJsonArray();
                        String jsonString = AppUtils.toJson(jsonArray);
                        vehicles = AppUtils.fromJson(jsonString, Vehicle[].class);
                        if (vehicles != null && vehicles.length > 0) {
                            // The first vehicle is the default; the loop below replaces it with
                            // the link's device when one matches.
                            selectedVehicle = vehicles[0];
                            deviceNameView.setText(selectedVehicle.getName());
                            ArrayList<String> names = new ArrayList<>();
                            for (Vehicle vehicle: vehicles){
                                if (shareLink != null){
                                    if (shareLink.getDevice_id() == vehicle.getId()){
                                        selectedVehicle = vehicle;
                                        deviceNameView.setText(vehicle.getName());
                                    }
                                }
                                names.add(vehicle.getName());
                            }
                            vehiclePicker = new SearchableListDialog(ShareLinkActivity.this, names,"Select vehicle");
                            vehiclePicker.setTitleColor(getResources().getColor(R.color.colorAccent));
                            vehiclePicker.setSearchIconColor(getResources().getColor(R.color.colorAccent));
                            vehiclePicker.setSearchTextColor(getResources().getColor(R.color.colorAccent));
                            vehiclePicker.setItemColor(getResources().getColor(R.color.colorAccent));
                            vehiclePicker.setItemDividerColor(getResources().getColor(R.color.colorAccent));
                            vehiclePicker.setCloseColor(getResources().getColor(R.color.colorAccent));
                            vehiclePicker.setCancellable(true);
                            vehiclePicker.setShowKeyboard(true);
                            vehiclePicker.setUseContainsFilter(false);
                            vehiclePicker.setOnItemPickListener(new OnItemPickListener() {
                                @Override
                                public void onItemPick(String string, int position) {
                                    // The picked name is matched case-insensitively and the
                                    // position is ignored; if several vehicles share a name, the
                                    // last match wins.
                                    for (Vehicle vehicle :
                                            vehicles) {
                                        if (vehicle.getName().toLowerCase().equals(string.toLowerCase())) {
                                            selectedVehicle = vehicle;
                                            deviceNameView.setText(vehicle.getName());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the shown texts and converts them to yyyy-MM-dd HH:mm:ss, so a shown time of 14:30 is
     * sent as 14:30:00. The create call is always built, the update call only when editing, and
     * just one is enqueued.
     */
    public void saveShareLink() {
        String name = nameView.getText().toString();
        String startAt = startAtView.getText().toString();
        String expiryAt = expiryAtView.getText().toString();
        startAt = AppUtils.formatDate(startAt, "dd-MMM-yyyy HH:mm", "yyyy-MM-dd HH:mm:ss");
        expiryAt = AppUtils.formatDate(expiryAt, "dd-MMM-yyyy HH:mm", "yyyy-MM-dd HH:mm:ss");
        FleetService service = ApiClient.createService(FleetService.class);
        // selectedVehicle is non-null here because the submit handler checks it first.
        Call<JsonObject> saveCall = service.createShare("Bearer " + AppUtils.getApiToken(this), selectedVehicle.getId(), name, startAt, expiryAt);
        Call<JsonObject> updateCall = null;
        if (shareLink != null) {
            updateCall = service.updateShare("Bearer " + AppUtils.getApiToken(this), shareLink.getId(), "PUT", selectedVehicle.getId(), name, startAt, expiryAt);
        }
        Call<JsonObject> call = shareLink == null ? saveCall : updateCall;
        // Both failure callbacks just close the screen.
        call.enqueue(new ApiCallback<JsonObject>(ShareLinkActivity.this, true) {
            @Override
            protected void onNetworkFailure(Throwable throwable) {

                finish();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                finish();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
                // Creation closes the screen, while an update leaves it open; a toast follows
                // either way, using the server's "message" when present.
                if (shareLink == null) {
                    finish();
                }
                if (AppUtils.hasValidField(jsonResponse, "message")) {
                    // The application context is used, since finish() may already have run above.
                    Toast.makeText(getApplicationContext(), jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                } else {
                    if (shareLink != null) {
                        Toast.makeText(getApplicationContext(), "Successfully updated", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Successfully saved", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Turns the stored yyyy-MM-dd HH:mm:ss values into the shown dd-MMM-yyyy HH:mm form, the
     * reverse of saveShareLink, replacing the defaults set earlier in onCreate.
     */
    public void populateFields(ShareLink shareLink) {
        nameView.setText(shareLink.getName());
        startAtView.setText(AppUtils.formatDate(shareLink.getStart_at(),"yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy HH:mm"));
        expiryAtView.setText(AppUtils.formatDate(shareLink.getExpiry_at(),"yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy HH:mm"));
    }

    /**
     * The order matters: pickers and defaults are set up first, then the link's values replace the
     * defaults, and the vehicle list loads last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or blank name shows an error on the field and stops the save.
                if (TextUtils.isEmpty(nameView.getText().toString().trim())) {
                    nameView.setError("Enter Name");
                    nameView.requestFocus();
                } else {
                    if (selectedVehicle == null) {
                        Toast.makeText(ShareLinkActivity.this, "Please select vehicle", Toast.LENGTH_SHORT).show();
                    } else {
                        saveShareLink();
                    }
                }
            }
        });

        Intent intent = getIntent();
        // A missing extra yields null and puts the screen in create mode.
        shareLink = (ShareLink) intent.getSerializableExtra("share_link");

        LinearLayout selectVehicleLayout = (LinearLayout) findViewById(R.id.layoutSelectVehicle);

        startLayout = (LinearLayout) findViewById(R.id.layoutStartAt);
        // Opens the start date picker at the date currently shown.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar startCalendar = Calendar.getInstance();
                try {
                    // DateFormat.parse reads from the start of the text and ignores the trailing "
                    // HH:mm"; on failure the picker starts at today.
                    startCalendar.setTime(dateFormat.parse(startAtView.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                startDatePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                startDatePicker.show();
            }
        });
        expiryLayout = (LinearLayout) findViewById(R.id.layoutExpiryAt);
        expiryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar expiryCalendar = Calendar.getInstance();
                try {
                    expiryCalendar.setTime(dateFormat.parse(expiryAtView.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                expiryDatePicker.updateDate(expiryCalendar.get(Calendar.YEAR), expiryCalendar.get(Calendar.MONTH), expiryCalendar.get(Calendar.DAY_OF_MONTH));
                expiryDatePicker.show();
            }
        });
        deviceNameView = (TextView) findViewById(R.id.txt_device_name);
        nameView = (TextView) findViewById(R.id.txt_name);
        startAtView = (TextView) findViewById(R.id.txt_start_at);
        expiryAtView = (TextView) findViewById(R.id.txt_expiry_at);

        // Zeroing the time makes the default start today at 00:00.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The date pattern uses a month abbreviation and must agree with the "dd-MMM-yyyy HH:mm"
        // pattern passed to AppUtils.formatDate.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        timeFormat = new SimpleDateFormat("HH:mm");
        startAtView.setText(dateFormat.format(calendar.getTime()));
        // Appends the time, giving "dd-MMM-yyyy 00:00".
        startAtView.setText(startAtView.getText().toString() + " " + timeFormat.format(calendar.getTime()));

        // Picking a date writes the date alone and then opens the time picker, which appends "
        // HH:mm". If the time picker is cancelled, the time shown before is appended instead.
        startDatePicker = new DatePickerDialog(ShareLinkActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Only the date is formatted, so whatever time newDate carries is ignored.
                newDate.set(year, monthOfYear, dayOfMonth);
                startTimePicker.setOnCancelListener(keepTime(startAtView));
                startAtView.setText(dateFormat.format(newDate.getTime()));
                startTimePicker.show();
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Starts at 00:00 because it reads calendar before the expiry defaults change it. The
        // chosen time is appended to the date-only text left by the date picker.
        startTimePicker = new TimePickerDialog(ShareLinkActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                Calendar newTime = Calendar.getInstance();
                // Only hour and minute are set and formatted, e.g. hour 9 and minute 5 give
                // "09:05".
                newTime.set(Calendar.HOUR_OF_DAY, hour);
                newTime.set(Calendar.MINUTE, minute);
                startAtView.setText(startAtView.getText().toString() + " " + timeFormat.format(newTime.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        // Moves to the Friday of the current week as the locale counts weeks, which can lie before
        // today, e.g. on a Saturday when weeks start on Sunday.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        expiryAtView.setText(dateFormat.format(calendar.getTime()));
        expiryAtView.setText(expiryAtView.getText() + " " + timeFormat.format(calendar.getTime()));

        // Opens at the default expiry Friday, since calendar was moved just above.
        expiryDatePicker = new DatePickerDialog(ShareLinkActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                expiryTimePicker.setOnCancelListener(keepTime(expiryAtView));
                expiryAtView.setText(dateFormat.format(newDate.getTime()));
                expiryTimePicker.show();
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Starts at 23:59, the default expiry time.
        expiryTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                Calendar newTime = Calendar.getInstance();
                newTime.set(Calendar.HOUR_OF_DAY, hour);
                newTime.set(Calendar.MINUTE, minute);
                expiryAtView.setText(expiryAtView.getText().toString() + " " + timeFormat.format(newTime.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        // Does nothing until a vehicle list with at least one vehicle has loaded.
        findViewById(R.id.layoutSelectVehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vehiclePicker != null) {
                    vehiclePicker.showDialog();
                }
            }
        });

        // Runs after the defaults, so an edited link's own name and times replace them.
        if (shareLink != null){
            populateFields(shareLink);
        }

        // Loaded last, after shareLink is read, so the link's device can be selected when the list
        // arrives.
        loadVehicles();
    }
}
