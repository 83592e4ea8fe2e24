/*
 * Hosts one vehicle's screens under a bottom navigation bar and swaps fragments in a single
 * container. The vehicle arrives as the "device" parcelable extra, and every fragment gets it in
 * its arguments under the same key. The tracking fragment is shown first, and the other tabs
 * replace it when selected. A location permission prompt may appear when the screen is created.
 */
package com.veltarel.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veltarel.ActivityHolder;
import com.veltarel.dashboard.AnalyticsFragment;
import com.veltarel.dashboard.DeviceEditFragment;
import com.veltarel.dashboard.HistoryTabFragment;
import com.veltarel.dashboard.ServiceListFragment;
import com.veltarel.dashboard.TrackingFragment;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.FHBottomNavigationView;
import com.veltarel.util.dialog.LocationPermissionDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class TrackingActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    Vehicle vehicle;
    FHBottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);

        // Requires extras, so an intent started without any throws here. If "device" is absent,
        // vehicle is null and the fragments receive null.
        vehicle = getIntent().getExtras().getParcelable("device");

        bottomNavigation = (FHBottomNavigationView) findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        // A null tint list draws the icons in their own colours instead of tinting them by
        // selection state.
        bottomNavigation.setItemIconTintList(null);

        // On recreation the fragment manager restores the current fragment itself, so adding one
        // here as well would stack a second copy.
        if (savedInstanceState == null) {
            Fragment lastFragment = new TrackingFragment();
            Bundle args = new Bundle();
            args.putParcelable("device", vehicle);
            lastFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, lastFragment, "dashboard");
            transaction.commit();
        }

        // Runs on every create, including after rotation, but the dialog itself is shown only
        // after the daily check below.
        requestLocationPermission();

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Gets the container's current fragment through the activity ActivityHolder returns, cast
        // to TrackingActivity. The cast throws if that activity is of another type.
        Fragment fragment = ((TrackingActivity) ActivityHolder.instance.getActivity()).getSupportFragmentManager()
                .findFragmentById(R.id.frameLayout);

        // Each tab replaces the container only when the current fragment is not already of its
        // class, so reselecting a tab keeps the fragment and its state. Returning true marks the
        // item as selected, while unknown ids return false and the selection stays as it was.
        switch (item.getItemId()) {
            case R.id.navigation_tracking:
                if (!(fragment instanceof TrackingFragment)) {
                    Fragment lastFragment = new TrackingFragment();
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    Bundle args = new Bundle();
                    args.putParcelable("device", vehicle);
                    lastFragment.setArguments(args);
                    // Each transaction sets a tag, but the check above uses the container id and
                    // the class, so tags do not affect which tab counts as current.
                    transaction.replace(R.id.frameLayout, lastFragment, "home");
                    transaction.commit();
                }
                return true;
            case R.id.navigation_history:
                if (!(fragment instanceof HistoryTabFragment)) {
                    Fragment lastFragment = new HistoryTabFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("device", vehicle);
                    lastFragment.setArguments(args);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frameLayout, lastFragment, "history");
                    transaction.commit();
                }
                return true;
            case R.id.navigation_analytics:
                if (!(fragment instanceof AnalyticsFragment)) {
                    Fragment lastFragment = new AnalyticsFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("device", vehicle);
                    lastFragment.setArguments(args);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frameLayout, lastFragment, "analytics");
                    transaction.commit();
                }
                return true;
            case R.id.navigation_more:
                if (!(fragment instanceof DeviceEditFragment)) {
                    Fragment lastFragment = new DeviceEditFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putParcelable("device", vehicle);
                    lastFragment.setArguments(args);
                    transaction.replace(R.id.frameLayout, lastFragment, "edit_device");
                    transaction.commit();
                }
                return true;
            case R.id.navigation_services:
                if (!(fragment instanceof ServiceListFragment)) {
                    Fragment lastFragment = new ServiceListFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putParcelable("device", vehicle);
                    lastFragment.setArguments(args);
                    transaction.replace(R.id.frameLayout, lastFragment, "analytics");
                    transaction.commit();
                }
                return true;
        }
        return false;
    }

    public void requestLocationPermission() {
        // Goes on when either fine or coarse location is not granted, and the request asks for
        // both at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            LocationPermissionDialog locationPermissionDialog = new LocationPermissionDialog(this) {
                @Override
                protected void onTurnOn() {
                    // Request code 123 identifies this request in the permission result callback.
                    ActivityCompat.requestPermissions(TrackingActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest
                            .permission.ACCESS_COARSE_LOCATION}, 123);
                }
            };

            // Shows the dialog only when AppUtils.isFirstOpenToday returns true; otherwise nothing
            // is shown and no permission is requested.
            if (AppUtils.isFirstOpenToday(this))
                locationPermissionDialog.show();
        }
    }
}
