/*
 * Shows a fixed list of five report types and opens the matching report screen when a row is
 * tapped, passing along the account's vehicles. onCreateView builds the rows and the click
 * handler, then starts loadDevices, which fills devices from the API response. Every screen
 * launched from a row receives that array as the devices extra.
 */
package com.veltarel.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltarel.activities.EventViewerActivity;
import com.veltarel.activities.FuelGraphActivity;
import com.veltarel.activities.GeneralReportActivity;
import com.veltarel.adapter.ReportAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Report;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class ReportsFragment extends ToolbarFragment  {
    private ListView listView;
    private Context context;
    /**
     * Null until loadDevices succeeds with a devices field, so a row tapped before then passes a
     * null devices extra.
     */
    Vehicle[] devices;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports, container, false);
        // Row order matters because the click handler switches on position: indexes 0 to 2 open
        // the event viewer, 3 the fuel graph and 4 the general report.
        Report[] reports = new Report[]{
                new Report(R.string.fa_fa_techometer, AppUtils.capitalizeFirstLetter("overspeed")),
                new Report(R.string.fa_fa_arrows, AppUtils.capitalizeFirstLetter("stoppage")),
                new Report(R.string.fa_fa_bus, AppUtils.capitalizeWords("trip summary")),
                new Report(R.string.fa_fa_line_chart, AppUtils.capitalizeWords("fuel report")),
                new Report(R.string.fa_fa_general, AppUtils.capitalizeWords("general report"))
        };
        listView = (ListView) view.findViewById(R.id.list);
        ReportAdapter adapter = new ReportAdapter(context, R.layout.report_row_layout, reports);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Report report = (Report) parent.getAdapter().getItem(position);
                Intent intent = null;
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                        intent = new Intent(context, EventViewerActivity.class);
                        intent.putExtra("devices", devices);
                        // The type extra is the tapped row's title in lower case; it is how the
                        // event viewer learns which of the first three reports was chosen.
                        intent.putExtra("type", report.title.toString().toLowerCase());
                        break;
                    case 3:
                        intent = new Intent(context, FuelGraphActivity.class);
                        intent.putExtra("devices", devices);
                        break;
                    case 4:
                        intent = new Intent(context, GeneralReportActivity.class);
                        intent.putExtra("devices", devices);
                        break;
                }
                // A position outside 0 to 4 leaves intent null and starts nothing.
                if (intent != null) {
                    startActivity(intent);
                }

            }
        });
        loadDevices();
        return view;
    }
    public void loadDevices() {
        showProgress(context, "Please wait...");
        FleetService fleetService = ApiClient.createService(FleetService.class);
        // The progress indicator shown above is dismissed in each of the three callbacks.
        fleetService.getDevices("Bearer " + AppUtils.getApiToken(context),"1",0).enqueue(new ApiCallback<JsonObject>(context,true,false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                dismissProgress();
                JsonObject jsonObject=response.body();
                // devices changes only when the response passes isSuccessResponse and has a
                // devices field; otherwise it keeps its previous value.
                if (AppUtils.isSuccessResponse(jsonObject, context)&&AppUtils.hasValidField(jsonObject,"devices")) {
                    JsonArray devicesJsonArray =jsonObject.get("devices").getAsJsonArray();
                    // The array is serialized back to a JSON string and then parsed again as
                    // Vehicle[].
                    String devicesJson = AppUtils.toJson(devicesJsonArray);

                    Vehicle[] vehicles = AppUtils.fromJson(devicesJson, Vehicle[].class);
                    devices=vehicles;
                }
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                dismissProgress();
                JsonObject jsonObject=response.body();
            }

            @Override
            protected void onNetworkFailure(Throwable t) {
                dismissProgress();
                t.getMessage();

            }
        });
    }
}
