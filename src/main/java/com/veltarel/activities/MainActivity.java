/*
 * Hosts the main screen, where a bottom navigation bar swaps one fragment at a time into the
 * frameLayout container, and a device_id extra can jump straight to tracking one vehicle. onCreate
 * wires the bar and starts the optional vehicle lookup. onPostCreate installs the default home
 * fragment on a fresh start. loadVehicle fetches the device list so openTrackingForVehicle can
 * start TrackingActivity for the matching Vehicle. The shared navigationLocked flag makes the bar
 * ignore selections while it is true.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.dashboard.AlertFragment;
import com.veltarel.dashboard.HomeFragment;
import com.veltarel.dashboard.ReportsFragment;
import com.veltarel.dashboard.SettingsFragment;
import com.veltarel.dashboard.VehicleListFragment;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.FHBottomNavigationView;
import com.veltarel.util.AppUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.gson.JsonObject;

import retrofit2.Response;

public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate, so lockNavigationAndGetBar returns null if called before then.
     */
    FHBottomNavigationView bottomNavigation;
    /**
     * While true, onNavigationItemSelected returns false for every item, so taps neither switch
     * fragments nor mark the tapped item as selected.
     */
    boolean navigationLocked = false;

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (navigationLocked) return false;
        // Each case builds a new fragment and replaces whatever frameLayout holds, with a tag for
        // findFragmentByTag; choosing the current tab again recreates its fragment instead of
        // reusing it.
        switch (menuItem.getItemId()) {
            case R.id.navigation_home:
                HomeFragment homeFragment = new HomeFragment();
                FragmentTransaction homeFragmentTransaction = getSupportFragmentManager().beginTransaction();
                homeFragmentTransaction.replace(R.id.frameLayout, homeFragment, "home");
                homeFragmentTransaction.commit();
                return true;
            case R.id.navigation_vehicles:
                VehicleListFragment vehiclesFragment = new VehicleListFragment();
                FragmentTransaction vehiclesFragmentTransaction = getSupportFragmentManager().beginTransaction();
                vehiclesFragmentTransaction.replace(R.id.frameLayout, vehiclesFragment, "vehicle_list");
                vehiclesFragmentTransaction.commit();
                return true;
            case R.id.navigation_alert:
                AlertFragment notificationFragment = new AlertFragment();
                FragmentTransaction notificationFragmentTransaction = getSupportFragmentManager().beginTransaction();
                notificationFragmentTransaction.replace(R.id.frameLayout, notificationFragment, "alerts");
                notificationFragmentTransaction.commit();
                return true;
            case R.id.navigation_reports:
                ReportsFragment reportFragment = new ReportsFragment();
                FragmentTransaction reportFragmentTransaction = getSupportFragmentManager().beginTransaction();
                reportFragmentTransaction.replace(R.id.frameLayout, reportFragment, "reports");
                reportFragmentTransaction.commit();
                return true;
            case R.id.navigation_settings:
                SettingsFragment settingsFragment = new SettingsFragment();
                FragmentTransaction settingsFragmentTransaction = getSupportFragmentManager().beginTransaction();
                settingsFragmentTransaction.replace(R.id.frameLayout, settingsFragment, "settings");
                settingsFragmentTransaction.commit();
                return true;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.navigation);
        // A null tint list shows the icons in their own drawable colours instead of the bar's
        // selected and unselected tint.
        bottomNavigation.setItemIconTintList(null);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        AppUtils.scheduleFcmRegistration(this);

        // open tracking for the vehicle passed in the intent
        String device = getIntent().getStringExtra("device_id");
        // Integer.parseInt accepts only numeric text, so "12" loads device 12 while "12a" throws
        // NumberFormatException.
        if (device != null) {
            loadVehicle(Integer.parseInt(device));
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // A non-null bundle means the activity is being recreated and the fragment manager
        // restores the last fragment itself, which a new home fragment would otherwise replace.
        // This default fragment is tagged "dashboard", while the home tab tags it "home".
        if (savedInstanceState == null) {
            //opening default dashboard or home
            HomeFragment homeFragment = new HomeFragment();
            FragmentTransaction homeFragmentTransaction = getSupportFragmentManager().beginTransaction();
            homeFragmentTransaction.replace(R.id.frameLayout, homeFragment, "dashboard");
            homeFragmentTransaction.commit();
        }
    }

    /**
     * Opens tracking for the first vehicle whose id equals deviceId and passes it as the "device"
     * extra; break stops after one start. With ids [7, 42, 42] and deviceId 42 the second element
     * is used, and with no match nothing happens.
     */
    public void openTrackingForVehicle(int deviceId, Vehicle[] vehicles) {
        for (Vehicle vehicle : vehicles) {
            int id = vehicle.getId();
            if (id == deviceId) {
                Intent intent = new Intent(this, TrackingActivity.class);
                intent.putExtra("device", vehicle);
                startActivity(intent);
                break;
            }
        }
    }

    public void setNavigationLocked(boolean lock) {
        this.navigationLocked = lock;
    }

    /**
     * Runs asynchronously with the stored token as a Bearer header, so tracking opens only after
     * the response arrives.
     */
    public void loadVehicle(int deviceId) {
        FleetService apiService = ApiClient.createService(FleetService.class);
        apiService.getDevices("Bearer " + AppUtils.getApiToken(this), AppUtils.getDeviceId(this), 0)
                .enqueue(new ApiCallback<JsonObject>(this, true, false) {
                    @Override
                    protected void onSuccess(Response<JsonObject> apiResponse) {
                        JsonObject response = apiResponse.body();
                        if (AppUtils.isSuccessResponse(response, MainActivity.this)) {
                            if (AppUtils.hasValidField(response, "devices")) {
                                // Serialising the devices array to text and parsing it back as
                                // Vehicle[] lets Gson build the model objects.
                                Vehicle[] vehicles = AppUtils.fromJson(AppUtils.toJson(response.get("devices").getAsJsonArray()), Vehicle[].class);
                                openTrackingForVehicle(deviceId, vehicles);
                            }
                        }
                    }

                    // Both failure callbacks are empty, so a failed lookup leaves the user on the
                    // main screen.
                    @Override
                    protected void onApiError(Response<JsonObject> apiResponse) {

                    }

                    @Override
                    protected void onNetworkFailure(Throwable t) {

                    }
                });
    }

    /**
     * Sets the same flag as setNavigationLocked and returns the bar, so a caller can lock
     * navigation and then adjust the bar in one step.
     */
    public FHBottomNavigationView lockNavigationAndGetBar(boolean lock) {
        this.navigationLocked = lock;
        return bottomNavigation;
    }
}
