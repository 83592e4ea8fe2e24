/*
 * Shows the fleet's vehicles in a list that can be narrowed by free-text search and by a status
 * tab: all, moving, stopped or offline. On resume it first shows the vehicle array cached in
 * preferences, then asks the API for a fresh one. Pull-to-refresh and the refresh button take the
 * same path through refreshVehicles, which either starts fetchVehicles or, while offline, retries
 * through retryHandler. Every change of data, search text or tab ends in filterVehicles, which
 * stores the current search and status in fields and rebuilds the adapter. While the loading flag
 * is set, refreshVehicles will not start a second request.
 */
package com.veltarel.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltarel.activities.MainActivity;
import com.veltarel.adapter.VehicleAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;

/**
 * Vehicles Fragment
 *
 */
public class VehicleListFragment extends ToolbarFragment implements View.OnClickListener, TextWatcher {

    /**
     * Activity context saved in onAttach and used for resources, toasts, preferences and API
     * calls; it is null until onAttach runs.
     */
    Context context;
    private RecyclerView vehicleList;
    public VehicleAdapter adapter;
    /**
     * Full unfiltered list. It is replaced whole by the cached preference array in onResume and by
     * each successful API response, and stays null until one of those yields data.
     */
    Vehicle[] vehicles;
    /**
     * Result of the last filtered pass. It is only built when a search or status is set, because
     * the unfiltered case hands the full array straight to the adapter.
     */
    ArrayList<Vehicle> filteredVehicles;
    private SwipeRefreshLayout swipeRefresh;
    TextView allTab;
    TextView movingTab;
    TextView stoppedTab;
    TextView offlineTab;
    /**
     * Current search text and status, kept here so that a refresh or a tab change reapplies the
     * same filter; an empty string means no filtering on that axis.
     */
    String searchText = "";
    String statusFilter = "";
    /**
     * Layout-manager state saved just before each adapter swap and restored right after it, so
     * refiltering keeps the list at the same position.
     */
    private Parcelable scrollState;
    /**
     * Set by fetchVehicles before the request and cleared in each of its three callbacks; while it
     * is true, refreshVehicles only shows a toast.
     */
    boolean loading = false;
    private LinearLayout tabLayout;
    /**
     * Runs the offline retry; onPause removes it and onResume starts it again.
     */
    final Handler retryHandler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vehicle_list, container, false);

        // The manual refresh goes through the same guard as pull-to-refresh, so a tap while a
        // request is running only shows a toast.
        refreshButton = rootView.findViewById(R.id.img_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVehicles();
            }
        });

        searchField = rootView.findViewById(R.id.txt_topbar_search_field);
        // The fragment itself is the text watcher, and only onTextChanged acts on it, refiltering
        // on every keystroke.
        searchField.addTextChangedListener(this);

        RelativeLayout layout = rootView.findViewById(R.id.linearLayout);


        tabLayout = rootView.findViewById(R.id.linearTab);

        // The layout manager must be set before selectStatusTab runs below, because filterVehicles
        // reads its scroll state on every call.
        vehicleList = rootView.findViewById(R.id.vehicleRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        vehicleList.setLayoutManager(layoutManager);
        vehicleList.setHasFixedSize(true);

        // Pull to refresh
        swipeRefresh = rootView.findViewById(R.id.SwipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVehicles();
            }
        });

        allTab = rootView.findViewById(R.id.txt_all);
        allTab.setOnClickListener(this);

        movingTab = rootView.findViewById(R.id.txt_moving);
        movingTab.setOnClickListener(this);

        stoppedTab = rootView.findViewById(R.id.txt_stopped);
        stoppedTab.setOnClickListener(this);

        offlineTab = rootView.findViewById(R.id.txt_offline);
        offlineTab.setOnClickListener(this);

        // With no vehicles loaded yet, the filter call made through selectStatusTab shows nothing,
        // but it still stores the status and an empty search. The first filter in onResume
        // therefore already uses the tab passed in the arguments.
        if (this.getArguments()!=null){

            statusFilter = this.getArguments().getString("status");

            selectStatusTab("",statusFilter);

        }

        ((MainActivity)context).setNavigationLocked(false);

        setHasOptionsMenu(true);


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Get vehicles from shared pref
        vehicles = AppUtils.getPrefObject(Vehicle[].class, context, "vehicles", null);


        // Cached vehicles are shown at once so the list is not empty while the network request
        // runs. A missing or empty cache skips this and leaves the list to the API response.
        if (vehicles != null && vehicles.length > 0) {

            // Show vehicles on screen
            filterVehicles(searchText, statusFilter);

        }

        // Refresh vehicles from API

        refreshVehicles();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending callback and message on this handler, not just one
        // runnable.
        retryHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        // Each keystroke refilters with the whole current text and the active status;
        // filterVehicles stores the new search text itself.
        filterVehicles(String.valueOf(charSequence), statusFilter);

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Refresh vehicles from API
     */
    public void refreshVehicles() {

        // A call made while a request is in flight is turned away with a toast instead of starting
        // another request.
        if (!loading) {

            // Only the online branch sets loading, so offline retries never block a later refresh.
            if (AppUtils.isInternetAvailable()) {
                Log.e("DetailActivity", "Connection");

                fetchVehicles();
            } else {

                // No Internet Connection
                Handler handler = retryHandler;
                // While offline this reschedules itself every 5 seconds. Polling goes on until the
                // network returns, a request is already in flight or the fragment pauses.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Call the same function until internet is available

                        Log.e("DetailActivity", "No Connection");

                        refreshVehicles();

                    }
                }, 5000); //Try again in 5 seconds

            }
        } else {

            Toast.makeText(context, "Please wait while retrieving data", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fetch vehicles from API
     */
    public void fetchVehicles() {


        // The spinner and the loading flag are both set before enqueueing, so a pull-to-refresh or
        // button tap during the request is rejected by refreshVehicles.
        swipeRefresh.setRefreshing(true);
        loading = true;

        FleetService service = ApiClient.createService(FleetService.class);

        // The request carries the stored API token as a bearer header plus this device's id. The
        // response arrives asynchronously in one of the three callbacks below, and each of them
        // clears loading and the spinner.
        service.getDevices("Bearer " + AppUtils.getApiToken(context), AppUtils.getDeviceId(context), 1).enqueue(new ApiCallback<JsonObject>(context, true, false) {

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                // Success

                JsonObject jsonResponse = response.body();

                // Check success and presence of devices
                if (AppUtils.isSuccessResponse(jsonResponse, context)) {

                    if (AppUtils.hasValidField(jsonResponse, "devices")) {

                        com.google.gson.JsonArray devicesElement = jsonResponse.get("devices").getAsJsonArray();

                        // The devices array is turned back into JSON text and parsed as Vehicle[],
                        // replacing the whole list. When the response is not a success or has no
                        // devices, the previous list, possibly the cached one, stays on screen.
                        vehicles = AppUtils.fromJson(AppUtils.toJson(devicesElement), Vehicle[].class);

                        if (vehicles != null) {

                            // Reapplies whatever search and tab are active, so the new data
                            // appears already filtered.
                            filterVehicles(searchText, statusFilter);
                        }
                    }
                }

                // Cleared whether or not parsing found vehicles, so the next refresh is allowed.
                loading = false;
                if (swipeRefresh != null && swipeRefresh.isRefreshing()){
                    // Stop refreshing
                    swipeRefresh.setRefreshing(false);
                    loading = false;
                }
            }

            @Override
            protected void onNetworkFailure(Throwable throwable) {

                throwable.getMessage();
                // A network failure leaves the current list untouched and only re-enables
                // refreshing.
                loading = false;
                if (swipeRefresh != null && swipeRefresh.isRefreshing()){
                    // Stop refreshing
                    swipeRefresh.setRefreshing(false);
                    loading = false;
                }
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {

                JsonObject jsonResponse = response.body();
                // An API error likewise keeps the shown list and re-enables refreshing.
                loading = false;
                if (swipeRefresh != null && swipeRefresh.isRefreshing()){
                    // Stop refreshing
                    swipeRefresh.setRefreshing(false);
                    loading = false;
                }
            }
        });
    }

    /**
     * Filter vehicles based on search text
     * @param searchText - Search text
     * @param statusFilter - Status filter
     */
    public void filterVehicles(String searchText, String statusFilter) {

        /* before performing the notifyDatasetChanged we must save the
        scroll state info which is provided through the getLayoutManager method .
        */

        this.scrollState = this.vehicleList.getLayoutManager().onSaveInstanceState();

        // Stored before any filtering, so later refreshes, keystrokes and tab clicks reuse them.
        this.searchText = searchText;
        this.statusFilter = statusFilter;


        // With no search text and a status that is empty after trimming, the full array goes to
        // the adapter unfiltered. Both branches need a non-null array; while vehicles is still
        // null, the method only records the new search and status.
        if (vehicles != null && searchText.length() == 0 && this.statusFilter.trim().length() == 0) {
            this.vehicleList.setVisibility(View.VISIBLE);
            this.adapter = new VehicleAdapter(context, getActivity(), Arrays.asList(vehicles));
            this.vehicleList.setAdapter(adapter);
            // Restoring after setAdapter puts the list back at the position saved above.
            this.vehicleList.getLayoutManager().onRestoreInstanceState(this.scrollState);
            adapter.notifyDataSetChanged();

        } else {

            if (vehicles != null) {
                // A fresh list on each call, so results never pile up across filters.
                filteredVehicles = new ArrayList<Vehicle>();

                //searching the vehicles for the queried string
                for (int index = 0; index < vehicles.length; index++) {

                    Vehicle vehicle = vehicles[index];

                    // With both filters set, a vehicle matches when its name, or its non-null
                    // address, contains the search text and its state contains the status, all
                    // compared in lower case. Example: search "tr" with status "moving" keeps a
                    // vehicle named "Truck 7" whose state is "Moving".
                    if (this.searchText.length() > 0 && this.statusFilter.length()>0 && (vehicle.getName().toLowerCase().contains(this.searchText.toLowerCase()) || (vehicle.getAddress()!=null && vehicle.getAddress().toLowerCase().contains(this.searchText.toLowerCase())) ) && vehicle.getState().toLowerCase().contains(this.statusFilter.toLowerCase())) {

                        filteredVehicles.add(vehicle);
                    } else if (this.statusFilter.length()==0 && this.searchText.length() > 0 && (vehicle.getName().toLowerCase().contains(this.searchText.toLowerCase()) || (vehicle.getAddress()!=null && vehicle.getAddress().toLowerCase().contains(this.searchText.toLowerCase())) ) ) {

                        // Search text only: a match on the name or on the address is enough, and
                        // the state is ignored.
                        filteredVehicles.add(vehicle);

                    } else if (this.searchText.length()==0 && this.statusFilter.length()>0 && vehicle.getState().toLowerCase().contains(this.statusFilter.toLowerCase())) {

                        // Status only: the state is matched as a substring, and the name and
                        // address are ignored. A vehicle that fits none of the three branches is
                        // left out.
                        filteredVehicles.add(vehicle);

                    }
                }

                this.adapter = new VehicleAdapter(context, getActivity(), filteredVehicles);
                this.vehicleList.setAdapter(adapter);
                this.vehicleList.getLayoutManager().onRestoreInstanceState(this.scrollState);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tab clicks keep the current search text and change only the status. These status strings
        // must match the cases in selectStatusTab.
        switch (v.getId()) {
            case R.id.txt_all:

                selectStatusTab(searchText, "");
                break;

            case R.id.txt_moving:
                selectStatusTab(searchText, "moving");
                break;

            case R.id.txt_stopped:
                selectStatusTab(searchText, "stopped");
                break;

            case R.id.txt_offline:
                selectStatusTab(searchText, "offline");
                break;

            default:
                break;
        }
    }

    /**
     * Highlights one tab, then refilters. The chosen tab gets a filled background and white text,
     * the rest get a border and dark text, and the outer tabs use curved backgrounds. An unknown
     * status falls to the default case, which highlights All but still passes that status on; for
     * example "idle" shows the All tab while keeping only states that contain "idle".
     */
    public void selectStatusTab(String searchText, String statusFilter) {
        switch (statusFilter) {
            case "":
                tabLayout.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);

                allTab.setBackgroundResource(R.drawable.background_left_2dp_curve_primary);
                allTab.setTextColor(context.getResources().getColor(R.color.colorWhite));

                movingTab.setBackgroundResource(R.drawable.border_right_2dp);
                movingTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                stoppedTab.setBackgroundResource(R.drawable.border_right_2dp);
                stoppedTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                offlineTab.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                offlineTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                filterVehicles(searchText, statusFilter);

                break;

            case "moving":
                tabLayout.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);

                allTab.setBackgroundResource(R.drawable.border_right_2dp);
                allTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                movingTab.setBackgroundResource(R.drawable.background_fill_primary);
                movingTab.setTextColor(context.getResources().getColor(R.color.colorWhite));

                stoppedTab.setBackgroundResource(R.drawable.border_right_2dp);
                stoppedTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                offlineTab.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                offlineTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                filterVehicles(searchText, statusFilter);


                break;

            case "stopped":
                tabLayout.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);

                allTab.setBackgroundResource(R.drawable.border_right_2dp);
                allTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                movingTab.setBackgroundResource(R.drawable.border_right_2dp);
                movingTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                stoppedTab.setBackgroundResource(R.drawable.background_fill_primary);
                stoppedTab.setTextColor(context.getResources().getColor(R.color.colorWhite));

                offlineTab.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                offlineTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                filterVehicles(searchText, statusFilter);


                break;

            case "offline":
                tabLayout.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);

                allTab.setBackgroundResource(R.drawable.border_right_2dp);
                allTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                movingTab.setBackgroundResource(R.drawable.border_right_2dp);
                movingTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                stoppedTab.setBackgroundResource(R.drawable.border_right_2dp);
                stoppedTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                offlineTab.setBackgroundResource(R.drawable.background_right_2dp_curve_primary);
                offlineTab.setTextColor(context.getResources().getColor(R.color.colorWhite));

                // The literal here equals statusFilter, since this case only matches "offline".
                filterVehicles(searchText, "offline");


                break;

            default:

                tabLayout.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);

                allTab.setBackgroundResource(R.drawable.background_left_2dp_curve_primary);
                allTab.setTextColor(context.getResources().getColor(R.color.colorWhite));

                movingTab.setBackgroundResource(R.drawable.border_right_2dp);
                movingTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                stoppedTab.setBackgroundResource(R.drawable.border_right_2dp);
                stoppedTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                offlineTab.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                offlineTab.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                filterVehicles(searchText, statusFilter);

                break;
        }
    }
}
