/*
 * Lists the points of interest of one vehicle in a RecyclerView, along with the entry and exit
 * flags that the server sends for each. fetchVehicles loads the device list, selects the first
 * vehicle, builds a popup for switching, and calls fetchGeofences; each pick in the popup calls
 * fetchGeofences again. fetchGeofences captures the vehicle when its request starts and drops the
 * reply once selectedVehicle has changed. Otherwise it parses the points, reorders them with
 * filterGeofences and binds a PoiAdapter. The adapter's updateGeofence hook forwards in and out
 * values to the static updateGeofenceStatus, which posts them and shows the server's message on
 * success.
 */
package com.veltarel.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.adapter.PoiAdapter;
import com.veltarel.adapter.VehicleSpinnerAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.PointOfInterest;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceGeofenceListActivity extends BaseActivity {

    public RecyclerView geofenceList;
    public PoiAdapter geofenceAdapter;
    TextView vehicleNameText;
    PopupWindow vehicleDropdown;
    LinearLayout dropdownLayout;
    private Vehicle selectedVehicle;
    /**
     * Holds the reordered points of interest from the latest accepted reply.
     */
    PointOfInterest geofences[];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_geofence_list);

        geofenceList = (RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        geofenceList.setLayoutManager(mLayoutManager);
        geofenceList.setHasFixedSize(true);

        vehicleNameText = (TextView)findViewById(R.id.txt_vehicle_name);
        dropdownLayout= (LinearLayout)findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(vehicleDropdown != null)
                        vehicleDropdown.showAsDropDown(v, -5, 0);
            }
        });
        fetchVehicles();
    }

    /**
     * This only defers to the base class, so nothing reloads when the user returns to this screen.
     * Loads happen only from onCreate and from vehicle picks.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    public void fetchVehicles() {
        final FleetService apiService = ApiClient.createService(FleetService.class);

        showProgressDialog("Please wait...");

        apiService.getDevices("Bearer " + AppUtils.getApiToken(this), "1", 0).enqueue(new ApiCallback<JsonObject>(this, true, false) {

            @Override
            protected void onSuccess(Response<JsonObject> apiResponse) {
                dismissProgressDialog();
                JsonObject response = apiResponse.body();
                if(AppUtils.isSuccessResponse(response, DeviceGeofenceListActivity.this) && AppUtils.hasValidField(response, "devices")){
                    JsonArray vehicleData = response.get("devices").getAsJsonArray();
                    Vehicle[] vehicles = AppUtils.fromJson(AppUtils.toJson(vehicleData), Vehicle[].class);
                    // With no vehicles, no selection is made, the popup stays null and no
                    // geofences are requested.
                    if(vehicles != null && vehicles.length > 0) {
                        vehicleNameText.setText(vehicles[0].getName());
                        // This must be set before fetchGeofences, which reads selectedVehicle both
                        // for the id it sends and for the vehicle it captures.
                        selectedVehicle = vehicles[0];
                        vehicleDropdown = createVehiclePopup(vehicles);
                        fetchGeofences();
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

    public void fetchGeofences() {
        final FleetService apiService = ApiClient.createService(FleetService.class);
        // Captured when the request starts. A later pick changes selectedVehicle but not this
        // copy, so the reply can tell whether it is stale.
        final Vehicle requestedVehicle = selectedVehicle;
        apiService.getPoisForDevice("Bearer " + AppUtils.getApiToken(this),
                selectedVehicle.getId()).enqueue(new ApiCallback<JsonObject>(this, true, false) {

            @Override
            protected void onSuccess(Response<JsonObject> apiResponse) {
                // A reply for a vehicle the user has already switched away from is dropped.
                if (requestedVehicle != selectedVehicle) return;
                JsonObject response = apiResponse.body();
                // A failed status or a missing "point_of_interests" field leaves the current list
                // as it is.
                if(AppUtils.isSuccessResponse(response, DeviceGeofenceListActivity.this) &&
                        AppUtils.hasValidField(response, "point_of_interests")){
                    JsonArray poiData = response.get("point_of_interests").getAsJsonArray();

                    geofences = AppUtils.fromJson(AppUtils.toJson(poiData), PointOfInterest[].class);

                    // The points are reordered so that entries with an entry or exit alert come
                    // first.
                    geofences = filterGeofences(geofences);

                    // With no geofences the list is emptied and no new adapter is built, so no
                    // row of the vehicle shown before stays.
                    geofenceList.setAdapter(null);
                    if(geofences != null && geofences.length > 0) {
                        // selectedVehicle equals requestedVehicle here because stale replies have
                        // already returned, so the rows get the id that was queried.
                        geofenceAdapter = new PoiAdapter(DeviceGeofenceListActivity.this,
                                selectedVehicle.getId(), Arrays.asList(geofences)) {
                            // Each row change reaches the server through the static helper, with
                            // this activity as the context.
                            @Override
                            protected void updateGeofence(int geofenceId, int vehicleId, int in, int out) {
                                updateGeofenceStatus(DeviceGeofenceListActivity.this, geofenceId, vehicleId, in, out);
                            }
                        };

                        geofenceList.setAdapter(geofenceAdapter);
                        geofenceAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onNetworkFailure(Throwable failure) {
            }

            @Override
            protected void onApiError(Response<JsonObject> error) {
                JsonObject errorBody = error.body();
            }
        });
    }

    /**
     * The method is static and uses only its arguments, so the adapter hook can call it with any
     * context. The in and out values are sent with the geofence and vehicle ids to the
     * createGeofence call.
     */
    public static void updateGeofenceStatus(final Context context, int geofenceId, int vehicleId, int in, int out) {
        final FleetService apiService = ApiClient.createService(FleetService.class);

        apiService.createGeofence("Bearer " + AppUtils.getApiToken(context),
                in, out, geofenceId, vehicleId).enqueue(new ApiCallback<JsonObject>(context, true, false) {

            @Override
            protected void onSuccess(Response<JsonObject> apiResponse) {
                JsonObject response = apiResponse.body();

                // Any message is logged at error level under the tag "already", whether or not the
                // reply is a success. Only a success also shows it as a toast.
                if (AppUtils.hasValidField(response, "message"))
                    Log.e("already", response.get("message").getAsString());
                if(AppUtils.isSuccessResponse(response, context) && AppUtils.hasValidField(response, "message")) {
                    Toast.makeText(context, response.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onNetworkFailure(Throwable failure) {
            }

            @Override
            protected void onApiError(Response<JsonObject> error) {
                JsonObject errorBody = error.body();
            }
        });
    }

    // Geofences with entry or exit alerts enabled come first, followed by the rest.
    private PointOfInterest[] filterGeofences(PointOfInterest[] geofences) {
        // Two passes over the input build the new order, and each group keeps its original order.
        // For example, with (in, out) values A(0,0), B(1,0), C without a geofence and D(0,1), the
        // first pass adds B and D and the second adds A and C, giving B, D, A, C.
        List<PointOfInterest> geofencesList = new ArrayList<>();
        // start stays 0, so the second pass scans the whole array again.
        int start=0;
        for(int i=0; i< geofences.length; i++) {
            PointOfInterest.Geofence geofence = geofences[i].getGeofence();
            if(geofence != null) {
                // A geofence counts as alerting when either flag is exactly 1.
                if(geofence.getIn() == 1 || geofence.getOut() ==1)
                    geofencesList.add(geofences[i]);
            }
        }

        for(int i=start; i< geofences.length; i++) {
            PointOfInterest.Geofence geofence = geofences[i].getGeofence();
            if(geofence != null) {
                // Only geofences with both flags at 0, or with no geofence at all, join the second
                // group. Other values, such as in = 2 with out = 0, match neither test and are
                // left out.
                if (geofence.getIn() == 0 && geofence.getOut() == 0)
                    geofencesList.add(geofences[i]);
            }
            else
                geofencesList.add(geofences[i]);
        }

        // The two tests exclude each other, so each entry is added at most once and the result is
        // never longer than the input.
        return geofencesList.toArray(new PointOfInterest[geofencesList.size()]);
    }

    /**
     * This is the same kind of popup as on the alerts screen: built once per vehicle list, with
     * each pick switching the vehicle and reloading its geofences.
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
                // The row's context is taken as this activity to reach its popup field so the
                // popup can be dismissed.
                DeviceGeofenceListActivity activity = (DeviceGeofenceListActivity) view.getContext();
                Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                fadeIn.setDuration(10);
                view.startAnimation(fadeIn);
                activity.vehicleDropdown.dismiss();
                // The selection changes before fetchGeofences captures it, so a reply still
                // pending for the old vehicle is dropped.
                selectedVehicle = vehicles[position];
                vehicleNameText.setText(vehicles[position].getName());
                fetchGeofences();
            }
        });

        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listView);
        return popup;
    }

}
