/*
 * Shows the alert settings of one vehicle at a time, with a popup list for switching vehicles.
 * onCreate wires the header tap and calls fetchVehicles, which loads the device list, picks the
 * first vehicle, builds the popup and requests that vehicle's alert settings. Each pick in the
 * popup repeats that request for the new vehicle. The shared selectedVehicle field decides which
 * reply still counts: replies for a vehicle no longer picked are dropped, a good reply is bound
 * through applyAlerts into a new AlertsAdapter, and a failure empties the list and shows a toast.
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

import com.veltarel.adapter.AlertsAdapter;
import com.veltarel.adapter.VehicleSpinnerAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Alerts;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class ConfigAlertsActivity extends BaseActivity {

    private ListView alertsList;
    public AlertsAdapter alertsAdapter;
    TextView vehicleNameText;
    /**
     * Stays null until a non-empty vehicle list arrives, so a tap on the header before then does
     * nothing.
     */
    PopupWindow vehicleDropdown;
    LinearLayout dropdownLayout;

    /**
     * The vehicle whose alerts the list is meant to show. Replies compare against it by reference
     * to decide whether they still apply.
     */
    private Vehicle selectedVehicle;
    Alerts[] alerts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_alerts);

        Bundle bundle = getIntent().getExtras();

        alertsList = (ListView) findViewById(R.id.list);


        vehicleNameText = (TextView)findViewById(R.id.txt_vehicle_name);
        dropdownLayout = (LinearLayout)findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vehicleDropdown != null)
                    vehicleDropdown.showAsDropDown(v, -5, 0);
            }
        });
        fetchVehicles();
    }

    public void applyAlerts(JsonArray alertsArray){
        // This local array of alert type names shadows the ListView field, which is why the list
        // is reached through this.
        String[] alertsList = getApplicationContext().getResources().getStringArray(R.array.alerts_type);
        alerts = AppUtils.fromJson(AppUtils.toJson(alertsArray), Alerts[].class);
        // A new adapter is built on every load, pairing the fixed type names with the parsed
        // settings and the vehicle they belong to.
        alertsAdapter = new AlertsAdapter(this, alertsList, alerts, selectedVehicle);
        this.alertsList.setAdapter(alertsAdapter);
    }

    public void fetchVehicleAlerts(Vehicle vehicle) {
        FleetService apiService = ApiClient.createService(FleetService.class);

        // The application context is handed to the callback, and the device's Android ID is sent
        // along with the vehicle id.
        apiService.getAlertSettings("Bearer " + AppUtils.getApiToken(getApplicationContext()),
                vehicle.getId(), AppUtils.getAndroidId(this)).enqueue(new ApiCallback<JsonObject>(getApplicationContext(), true, false) {

            @Override
            protected void onSuccess(Response<JsonObject> jsonResponseApiResponse) {
                // An answer for a vehicle that is no longer picked is dropped, so its alerts are
                // never bound to another vehicle.
                if (vehicle != selectedVehicle) return;
                JsonObject response = jsonResponseApiResponse.body();
                // The reply needs both a success status and an "alerts" field. Anything else goes
                // to the failure path for this vehicle.
                if(AppUtils.isSuccessResponse(response, getApplicationContext()) && AppUtils.hasValidField(response, "alerts")){
                    JsonArray alertsArray = response.get("alerts").getAsJsonArray();
                    applyAlerts(alertsArray);
                } else
                    showAlertsFailure(vehicle, response);
            }

            @Override
            protected void onNetworkFailure(Throwable failure) {
                // Passing null means no server message is available for the toast.
                showAlertsFailure(vehicle, null);
            }

            @Override
            protected void onApiError(Response<JsonObject> error) {
                JsonObject errorBody = error.body();
                // The error body is passed on as it is, so the server's message is shown when it
                // carries one.
                showAlertsFailure(vehicle, errorBody);
            }
        });
    }

    /**
     * A failed load for the picked vehicle empties the list, so no row edits the alerts of the
     * vehicle shown before, and says so with the server's message or a fixed text.
     */
    private void showAlertsFailure(Vehicle vehicle, JsonObject response) {
        // This is the same reference check as in onSuccess. A late failure for an earlier pick
        // must not clear the list of the vehicle now shown.
        if (vehicle != selectedVehicle) return;
        alertsAdapter = null;
        this.alertsList.setAdapter(null);
        if (AppUtils.hasValidField(response, "message"))
            Toast.makeText(this, response.get("message").getAsString(), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, "Alerts could not be loaded", Toast.LENGTH_SHORT).show();
    }

    public void fetchVehicles() {
        final FleetService apiService = ApiClient.createService(FleetService.class);

        // The dialog covers only the vehicle list request, and each of the three callbacks
        // dismisses it. The alert request that follows runs without it.
        showProgressDialog("Please wait...");
        apiService.getDevices("Bearer " + AppUtils.getApiToken(this), "1", 0).enqueue(new ApiCallback<JsonObject>(this, true, false) {

            @Override
            protected void onSuccess(Response<JsonObject> jsonResponseApiResponse) {
                dismissProgressDialog();
                JsonObject response = jsonResponseApiResponse.body();
                if(AppUtils.isSuccessResponse(response, ConfigAlertsActivity.this) && AppUtils.hasValidField(response, "devices")){
                    JsonArray vehicleData = response.get("devices").getAsJsonArray();
                    Vehicle[] vehicles = AppUtils.fromJson(AppUtils.toJson(vehicleData), Vehicle[].class);
                    // With no vehicles, nothing is selected, the popup stays null and no alerts
                    // are requested.
                    if(vehicles != null && vehicles.length > 0) {
                        vehicleNameText.setText(vehicles[0].getName());
                        // selectedVehicle is set before fetchVehicleAlerts, so the reply's
                        // reference check matches this vehicle.
                        selectedVehicle = vehicles[0];
                        vehicleDropdown = createVehiclePopup(vehicles);
                        fetchVehicleAlerts(selectedVehicle);
                    }
                }
            }

            @Override
            protected void onNetworkFailure(Throwable failure) {
                dismissProgressDialog();
            }

            @Override
            protected void onApiError(Response<JsonObject> error) {
                dismissProgressDialog();
                JsonObject errorBody = error.body();

            }
        });
    }

    /**
     * The popup is built once from the loaded array. Each row pick changes the selection and
     * reloads alerts, reusing the same popup.
     */
    public PopupWindow createVehiclePopup(final Vehicle vehicles[]) {
        PopupWindow popup = new PopupWindow(this);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setAdapter(new VehicleSpinnerAdapter(this, vehicles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConfigAlertsActivity activity = (ConfigAlertsActivity) view.getContext();
                Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                // A 10 ms fade-in on the tapped row gives brief touch feedback before the popup
                // closes.
                fadeIn.setDuration(10);
                view.startAnimation(fadeIn);
                activity.vehicleDropdown.dismiss();
                // The selection changes before the new request, so a reply still on its way for
                // the old vehicle fails the reference check and is dropped.
                selectedVehicle = vehicles[position];
                vehicleNameText.setText(vehicles[position].getName());
                fetchVehicleAlerts(selectedVehicle);
            }
        });

        // The popup is focusable and has a background drawable, so a touch outside it or Back
        // closes it. It spans the full width and its height fits the rows.
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listView);
        return popup;
    }
}
