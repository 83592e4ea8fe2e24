/*
 * Lists the user's devices with their expiry state, lets the user mark vehicles for renewal,
 * totals the plan price for the marked ones and starts a payment through a chosen gateway. Each
 * resume calls fetchPlan, and its success handler calls fetchDevices, so the plan is always stored
 * before the device list is loaded, filtered, sorted and totalled. The vehicle adapter reports
 * check changes through onSelectionChanged, which recomputes totalAmount. The continue button
 * dials the dealer when the plan has no gateways, warns when nothing is marked, and otherwise
 * opens the gateway sheet, whose pay button calls startPayment with the marked device ids.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.adapter.GatewayAdapter;
import com.veltarel.adapter.VehicleExpiryAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Gateway;
import com.veltarel.model.Plan;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.payment.PaymentHelper;
import com.veltarel.util.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.razorpay.Checkout;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class ExpiryVehicleListActivity extends BaseActivity implements GatewayAdapter.OnGatewaySelectedListener, VehicleExpiryAdapter.SelectionListener, View.OnClickListener {

    TextView totalPriceText;
    LinearLayout addItemLayout;
    TextView continueText;
    RecyclerView vehicleList;
    VehicleExpiryAdapter vehicleAdapter;
    ArrayList<Vehicle> vehiclesList = new ArrayList<>();
    /**
     * Recomputed from scratch by updateTotal; onClick treats 0 as nothing selected and refuses to
     * open the gateway sheet.
     */
    double totalAmount = 0;
    BottomSheetDialog gatewaySheet;
    RecyclerView gatewayList;
    GatewayAdapter gatewayAdapter;
    EditText searchEdit;
    ImageView searchClose;
    /**
     * Last search text, reapplied by fetchDevices so a reload keeps the user's filter.
     */
    String searchQuery = "";
    /**
     * Reused buffer that filterVehicles clears on every call before refilling it.
     */
    ArrayList<Vehicle> filteredVehicles = new ArrayList<>();

    LinearLayout amountLayout;
    /**
     * Filled by fetchPlan and null until its first success; it supplies the per-vehicle amount,
     * currency, gateways and dealer number.
     */
    Plan plan;
    ArrayList<Gateway> gateways = new ArrayList<>();

    /**
     * Full device list from the server, which filtering never shrinks; updateTotal and
     * startPayment walk this array, so marked vehicles hidden by a search still count and are
     * still paid for.
     */
    Vehicle[] vehicles;

    /**
     * Turns the continue button into a dealer contact and hides the amount row when the plan is
     * missing or lists no gateways; onClick's dial branch relies on the same condition.
     */
    public void showNoGatewayState() {
        if (plan == null || plan.getGateways() == null || plan.getGateways().length == 0) {
            continueText.setText("Contact to Dealer");
            amountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set only by the gateway adapter callback; startPayment reads its name, so paying relies on a
     * gateway having been picked in the sheet.
     */
    Gateway selectedGateway = null;

    // Expired vehicles first, then all others
    public List<Vehicle> sortByExpiry(List<Vehicle> list) {
        // Two passes are avoided by splitting into two lists and joining them, which keeps the
        // server's order inside each group. Vehicles without a date count as valid, and expired
        // ones are also marked "expired" in place. If daysUntil throws, the loop stops there and
        // the vehicles after that point are left out of the result.
        List<Vehicle> sortedList = new ArrayList<>();
        List<Vehicle> expiredList = new ArrayList<>();
        List<Vehicle> validList = new ArrayList<>();
        try {
            for (Vehicle v : list) {
                // Only a negative day count is expired: a vehicle at -1 days goes first, while one
                // at 0 (expiring today) stays in the valid group.
                if (v.getExpiration_date() != null && AppUtils.daysUntil(v.getExpiration_date()) < 0) {
                    v.setExpiry_status("expired");
                    expiredList.add(v);
                } else {
                    validList.add(v);
                }
            }
        } catch (Exception e) {
        }
        sortedList.addAll(expiredList);
        sortedList.addAll(validList);
        return sortedList;
    }

    @Override
    public void onGatewaySelected(Gateway gateway) {
        selectedGateway = gateway;
    }

    @Override
    public void onSelectionChanged() {
        // Called by the vehicle adapter when a check changes, and by fetchDevices after a reload.
        updateTotal();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_continue:
                // A loaded plan with no gateways means online payment is not possible, so the
                // button acts as a dialer instead.
                if (plan != null && (plan.getGateways() == null || plan.getGateways().length == 0)) {

                    // ACTION_DIAL only opens the dialer with the number filled in; a blank or
                    // missing number leaves the tap doing nothing.
                    if (plan.getMobile_no() != null && plan.getMobile_no().trim().length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + plan.getMobile_no()));
                        startActivity(intent);
                    }

                } else if (totalAmount == 0) {
                    ui.dialog.alert.DialogBuilder dialogBuilder = new ui.dialog.alert.DialogBuilder(this);
                    dialogBuilder.setTitle("Error!");
                    dialogBuilder.setMessage("Please select atleast one vehicle");
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton("OK", new ui.dialog.alert.DialogListener() {
                        @Override
                        public void onClick(ui.dialog.alert.Dialog hFDialog) {
                            hFDialog.dismiss();
                        }
                    });
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.build().show();
                } else {
                    // Only reached with a plan that has gateways and at least one marked vehicle,
                    // so the sheet always has a non-zero amount behind it.
                    gatewaySheet.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preloads the Razorpay Checkout resources before the user reaches the pay button.
        Checkout.preload(getApplicationContext());
        setContentView(R.layout.activity_expiry_vehicle_list);
        // The sheet and its gateway list are built once here and shown again on each continue tap,
        // keeping the adapter's gateways between uses.
        gatewaySheet = new BottomSheetDialog(this);
        gatewaySheet.setContentView(R.layout.gateway_bottomsheet);
        gatewayList = gatewaySheet.findViewById(R.id.rcvgateway);
        gatewaySheet.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPayment();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gatewayList.setLayoutManager(linearLayoutManager);
        gatewayList.setHasFixedSize(true);
        gatewayAdapter = new GatewayAdapter(this, this);
        gatewayList.setAdapter(gatewayAdapter);
        amountLayout = findViewById(R.id.ll_amount);
        addItemLayout = findViewById(R.id.additemLinear);
        addItemLayout.setOnClickListener(this);
        vehicleList = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        vehicleList.setLayoutManager(layoutManager);
        vehicleList.setHasFixedSize(true);
        vehicleAdapter = new VehicleExpiryAdapter(this, this);
        vehicleList.setAdapter(vehicleAdapter);
        totalPriceText = findViewById(R.id.txt_total_price);
        addItemLayout = findViewById(R.id.additemLinear);
        continueText = findViewById(R.id.txt_continue);
        continueText.setOnClickListener(this);
        searchClose = findViewById(R.id.img_search_close);
        // setText("") also fires the TextWatcher, which filters once; the explicit call then
        // filters again with the same empty query.
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                searchQuery = "";
                filterVehicles(searchQuery);
            }
        });
        searchEdit = findViewById(R.id.edit_store_search);
        // Filters on every keystroke and shows the clear icon only while the field has text.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                filterVehicles(String.valueOf(charSequence));
                if (charSequence == null || charSequence.toString().length() == 0) {
                    searchClose.setVisibility(View.GONE);
                } else {
                    searchClose.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides a sheet left open, for example on return from a payment screen, before refetching,
        // so the list and total reflect the server's latest state.
        if (gatewaySheet.isShowing()) {
            gatewaySheet.hide();
        }
        fetchPlan();
    }

    /**
     * Every marked vehicle costs the same plan amount: with 3 marked and an amount of 499 the
     * total is 1497.0, shown as "Rs 1497.0" for the symbol "Rs". Nothing changes when the plan or
     * its subscription is missing, so the previous total stays.
     */
    public void updateTotal() {
        if (plan != null && plan.getSubscription_plan() != null) {
            totalAmount = 0;
            if (vehicles != null && vehicles.length > 0) {
                addItemLayout.setVisibility(View.VISIBLE);
                for (Vehicle vehicle : vehicles) {
                    if (vehicle.isIs_add_to_cart()) {
                        totalAmount = totalAmount + plan.getSubscription_plan().getAmount();
                    }
                }
                // An empty or missing currency symbol still leaves the leading space before the
                // number.
                totalPriceText.setText((plan != null && !TextUtils.isEmpty(plan.getCurrency_symbol()) ? plan.getCurrency_symbol() : "") + " " + totalAmount);
            }
            // The add-item row doubles as the total bar and is hidden whenever nothing is marked.
            if (totalAmount > 0) {
                addItemLayout.setVisibility(View.VISIBLE);
            } else {
                addItemLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after fetchPlan so the adapter gets the current plan and updateTotal has a price.
     */
    public void fetchDevices() {
        FleetService fleetService = ApiClient.createService(FleetService.class);
        String authHeader = "Bearer " + AppUtils.getApiToken(this);
        String API_KEY = AppUtils.getDeviceId(this);
        fleetService.getDevices(
                authHeader,
                API_KEY,
                0
        ).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onNetworkFailure(Throwable t) {
                t.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject r = response.body();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
                if (AppUtils.isSuccessResponse(jsonResponse, ExpiryVehicleListActivity.this)) {
                    if (AppUtils.hasValidField(jsonResponse, "devices")) {
                        com.google.gson.JsonArray jsondata = jsonResponse.get("devices").getAsJsonArray();
                        vehicles = AppUtils.fromJson(AppUtils.toJson(jsondata), Vehicle[].class);
                        // Reapplies the current search so the refreshed list stays filtered, then
                        // recomputes the total from the new flags.
                        filterVehicles(searchQuery);
                        onSelectionChanged();
                    }
                }
            }
        });
    }

    /**
     * Loads the subscription plan and its gateways; this is the start of the fetch chain that ends
     * with the device list.
     */
    public void fetchPlan() {
        FleetService fleetService = ApiClient.createService(FleetService.class);
        String authHeader = "Bearer " + AppUtils.getApiToken(this);
        fleetService.getRechargePlans(
                authHeader).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onNetworkFailure(Throwable t) {
                t.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject r = response.body();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
                // The plan is parsed before the success check, so showNoGatewayState sees whatever
                // the response holds even when it is not a success.
                plan = AppUtils.fromJson(AppUtils.toJson(jsonResponse), Plan.class);
                if (AppUtils.isSuccessResponse(jsonResponse, ExpiryVehicleListActivity.this)) {
                    plan = AppUtils.fromJson(AppUtils.toJson(jsonResponse), Plan.class);
                    if (plan.getGateways() != null) {
                        gatewayAdapter.setGateways(Arrays.asList(plan.getGateways()));
                    }
                }
                // fetchDevices is called whether or not the plan response was a success.
                showNoGatewayState();
                fetchDevices();
            }
        });
    }


    /**
     * The index counts every vehicle, not only marked ones: with vehicles 0 and 2 marked the keys
     * are device_ids[0] and device_ids[2]. The gateway name in lower case selects the
     * PaymentHelper implementation.
     */
    public void startPayment() {
        Map<String, String> extraData = new HashMap<>();
        int i = 0;
        for (Vehicle v : vehicles) {
            if (v.isIs_add_to_cart()) {
                extraData.put("device_ids[" + i + "]", String.valueOf(v.getId()));
            }
            i++;
        }
        PaymentHelper.forGateway(selectedGateway.getName().toLowerCase()).start(
                ExpiryVehicleListActivity.this,
                selectedGateway,
                plan.getSubscription_plan().getId(),
                totalAmount,
                plan.getCurrency_symbol(),
                plan.getCurrency_code(),
                extraData
        );
    }


    /**
     * An empty query shows every vehicle; otherwise a vehicle is kept when its name, or its
     * address if present, contains the query, ignoring case. Both paths sort expired vehicles
     * first and pass the plan to the adapter.
     */
    public void filterVehicles(String textAfter) {
        filteredVehicles.clear();
        searchQuery = textAfter;

        if (vehicles != null && textAfter.length() == 0) {
            vehicleAdapter.setVehicles(sortByExpiry(Arrays.asList(vehicles)), plan);
        } else if (vehicles != null) {
            for (int i = 0; i < vehicles.length; i++) {
                Vehicle currentObject = vehicles[i];
                if (searchQuery.length() > 0) {
                    if (currentObject.getName().toLowerCase().contains(searchQuery.toLowerCase())
                            ||
                            (currentObject.getAddress() != null && currentObject.getAddress().toLowerCase().contains(searchQuery.toLowerCase()))) {
                        filteredVehicles.add(currentObject);
                    }
                }
            }
            vehicleAdapter.setVehicles(sortByExpiry(filteredVehicles), plan);
        }
    }

}
