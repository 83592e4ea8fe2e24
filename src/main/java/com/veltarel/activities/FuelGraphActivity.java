/*
 * Plots one vehicle's sensor readings over a date range as a zoomable Highcharts area chart.
 * onCreate builds the chart options once, reads the vehicles from the intent's "devices" extra,
 * selects the first one and sets the range to today. onResume, a new vehicle from the dropdown and
 * a new range from the date dialog all go through loadFuelData, which stores the range, requests
 * the readings and switches between the chart and the empty view. showChart replaces the single
 * series inside the shared chartOptions and redraws.
 */
package com.veltarel.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltarel.adapter.VehicleSpinnerAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.dialog.DateRangeDialog;
import com.highsoft.highcharts.core.HIChartView;

import com.google.gson.JsonObject;
import com.highsoft.highcharts.common.hichartsclasses.HIOptions;
import com.highsoft.highcharts.common.hichartsclasses.HITitle;
import com.highsoft.highcharts.common.hichartsclasses.HIExporting;
import com.highsoft.highcharts.common.hichartsclasses.HIPlotOptions;
import com.highsoft.highcharts.common.hichartsclasses.HIXAxis;
import com.highsoft.highcharts.common.hichartsclasses.HIHover;
import com.highsoft.highcharts.common.hichartsclasses.HIYAxis;
import com.highsoft.highcharts.common.hichartsclasses.HIChart;
import com.highsoft.highcharts.common.hichartsclasses.HILegend;
import com.highsoft.highcharts.common.hichartsclasses.HISeries;
import com.highsoft.highcharts.common.hichartsclasses.HICredits;
import com.highsoft.highcharts.common.hichartsclasses.HIMarker;
import com.highsoft.highcharts.common.hichartsclasses.HIStates;
import com.highsoft.highcharts.common.hichartsclasses.HISubtitle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;

import retrofit2.Response;

public class FuelGraphActivity extends BaseActivity {
    HIChartView chartView;

    LinearLayout dropdownLayout, dateSelectLayout;
    PopupWindow vehicleDropdown;

    Vehicle[] vehicles;
    /**
     * yyyy-MM-dd is the date form used for the API, the range dialog and the toolbar label
     * conversion.
     */
    private SimpleDateFormat apiDateFormat;
    Vehicle selectedVehicle;
    TextView vehicleNameText;
    /**
     * Cut back to midnight in onCreate; only its date is used, to seed the range.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Last requested range in yyyy-MM-dd; loadFuelData updates them, so a vehicle change or
     * onResume reuses the range the user last picked.
     */
    String startDate, endDate;
    /**
     * Built once in onCreate and reused; showChart only swaps its series before redrawing.
     */
    HIOptions chartOptions;
    TextView dateText;
    RelativeLayout chartLayout;
    LinearLayout emptyLayout;
    ImageView rotateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_graph);

        chartLayout = findViewById(R.id.fuelLayout);
        emptyLayout = findViewById(R.id.linearNotFound);

        rotateButton = findViewById(R.id.imgScreenRotation);
        // The selected flag decides the next orientation and is then flipped: the first tap asks
        // for portrait and marks the button, the second asks for landscape and clears it.
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                view.setSelected(!view.isSelected());
            }
        });


        chartView = findViewById(R.id.hc);
        chartOptions = new HIOptions();

        HIChart chart = new HIChart();
        // Zoom along the time axis only, which is what the subtitle's drag hint refers to.
        chart.setZoomType("x");
        chartOptions.setChart(chart);

        HIExporting exporting = new HIExporting();
        exporting.setEnabled(false);
        chartOptions.setExporting(exporting);

        HICredits credits = new HICredits();
        credits.setEnabled(false);
        chartOptions.setCredits(credits);

        HITitle title = new HITitle();
        title.setText("Fuel Graph");
        chartOptions.setTitle(title);

        HISubtitle subtitle = new HISubtitle();
        subtitle.setText("Click and drag in the plot area to zoom in");
        chartOptions.setSubtitle(subtitle);

        HIXAxis xAxis = new HIXAxis();
        // A datetime axis treats each point's first value as a time, so rows from the API are
        // plotted as [time, value] pairs.
        xAxis.setType("datetime");
        chartOptions.setXAxis(new ArrayList<HIXAxis>(Collections.singletonList(xAxis)));

        HIYAxis yAxis = new HIYAxis();
        HITitle yAxisTitle = new HITitle();
        yAxisTitle.setText("Sensor Value");
        yAxis.setTitle(yAxisTitle);
        chartOptions.setYAxis(new ArrayList<HIYAxis>() {{
            add(yAxis);
        }});

        HILegend legend = new HILegend();
        legend.setEnabled(false);
        chartOptions.setLegend(legend);

        HIPlotOptions plotOptions = new HIPlotOptions();
        com.highsoft.highcharts.common.hichartsclasses.HIArea area = new com.highsoft.highcharts.common.hichartsclasses.HIArea();
        plotOptions.setArea(area);
        // Vertical fill gradient from opaque to transparent blue
        LinkedList<com.highsoft.highcharts.common.HIStop> gradientStops = new LinkedList<com.highsoft.highcharts.common.HIStop>();
        gradientStops.add(new com.highsoft.highcharts.common.HIStop(0.0f, com.highsoft.highcharts.common.HIColor.initWithRGB(47, 126, 216)));
        gradientStops.add(new com.highsoft.highcharts.common.HIStop(1.0f, com.highsoft.highcharts.common.HIColor.initWithRGBA(47, 126, 216, 0.0d)));
        com.highsoft.highcharts.common.HIGradient gradient = new com.highsoft.highcharts.common.HIGradient();
        plotOptions.getArea().setFillColor(com.highsoft.highcharts.common.HIColor.initWithLinearGradient(gradient, gradientStops));
        // Small markers and a thin line keep dense readings readable; the hover state keeps the
        // line width at 1 instead of thickening it.
        plotOptions.getArea().setMarker(new HIMarker());
        plotOptions.getArea().getMarker().setRadius(2);
        plotOptions.getArea().setLineWidth(1);
        HIStates states = new HIStates();
        HIHover hover = new HIHover();
        states.setHover(hover);
        states.getHover().setLineWidth(1);
        plotOptions.getArea().setStates(states);
        chartOptions.setPlotOptions(plotOptions);

        // Options are set before any data arrives, so the chart view starts out with the
        // configuration and no series.
        chartView.setOptions(chartOptions);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");


        String type = getIntent().getStringExtra("type");

        // The vehicles must be read before createVehicleDropdown, because its adapter is built
        // from this array at that moment.
        vehicles = Vehicle.toObjects(getIntent().getExtras().getParcelableArray("devices"));


        vehicleDropdown = createVehicleDropdown();
        vehicleNameText = (TextView) findViewById(R.id.txt_vehicle_name);
        dateSelectLayout = (LinearLayout) findViewById(R.id.linearDateSelect);
        dateText = (TextView) findViewById(R.id.txt_toolbar_date);


        // Start and end are both today, so the first load covers a single day.
        startDate = apiDateFormat.format(calendar.getTime());
        endDate = apiDateFormat.format(calendar.getTime());

        dateText.setText(AppUtils.formatDate(startDate, "yyyy-MM-dd", "MMM dd") + " - " + AppUtils.formatDate(endDate, "yyyy-MM-dd", "MMM dd"));
        dateSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the current range; choosing a range updates the label and
                // reloads, and loadFuelData stores the new range.
                DateRangeDialog drd = new DateRangeDialog(FuelGraphActivity.this, startDate, endDate) {
                    @Override
                    protected void onRangeSelected(String start, String end) {
                        dateText.setText(AppUtils.formatDate(start, "yyyy-MM-dd", "MMM dd") + " - " + AppUtils.formatDate(end, "yyyy-MM-dd", "MMM dd"));
                        loadFuelData(start, end);
                    }
                };
                drd.show();
            }
        });


        dropdownLayout = (LinearLayout) findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the vehicle list just below the tapped row, shifted 5 pixels to the left.
                vehicleDropdown.showAsDropDown(v, -5, 0);
            }
        });

        // Without a first vehicle selectedVehicle stays null and every loadFuelData call returns
        // before requesting anything.
        if (vehicles != null && vehicles.length > 0) {
            vehicleNameText.setText(vehicles[0].getName());
            selectedVehicle = vehicles[0];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so this is where the first chart load happens, and it repeats on
        // each return with the stored range.
        loadFuelData(startDate, endDate);
    }

    public void loadFuelData(String startDate, String endDate) {
        if (selectedVehicle == null) {
            return;
        }
        showProgressDialog("Please wait....");
        // The range is stored before the request, so later reloads keep it even when this one
        // fails.
        this.startDate = startDate;
        this.endDate = endDate;
        FleetService fleetService = ApiClient.createService(FleetService.class);
        // Each date is widened to a whole day: the start at 00:00:00 and the end at 23:59:59.
        fleetService.getFuelGraph(
                "Bearer " + AppUtils.getApiToken(this),
                selectedVehicle.getId(),
                startDate + " 00:00:00",
                endDate + " 23:59:59"
        ).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onNetworkFailure(Throwable t) {
                dismissProgressDialog();
                t.getMessage();
                // A failed load hides the previous vehicle's or range's chart.
                chartLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                dismissProgressDialog();
                JsonObject r = response.body();
                chartLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                dismissProgressDialog();
                JsonObject jsonResponse = response.body();
                jsonResponse.toString();
                // A missing "data" field or an empty array both hide the chart and show the empty
                // view, so an old chart is never left on screen.
                if (AppUtils.hasValidField(jsonResponse, "data")) {
                    com.google.gson.JsonArray jsonarray = jsonResponse.get("data").getAsJsonArray();
                    // Each row is an array of numbers forming one [time, value] point for the area
                    // series.
                    Number[][] mDataArray = AppUtils.fromJson(AppUtils.toJson(jsonarray), Number[][].class);
                    if (mDataArray != null && mDataArray.length > 0) {
                        chartLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        showChart(mDataArray);
                    } else {
                        chartLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    chartLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public PopupWindow createVehicleDropdown() {
        PopupWindow popup = new PopupWindow(this);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setAdapter(new VehicleSpinnerAdapter(this, vehicles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row belongs to this activity, so the cast reaches the same popup
                // field; the 10 ms fade is only a brief tap flash.
                FuelGraphActivity f = ((FuelGraphActivity) view.getContext());
                Animation fadeOut = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                fadeOut.setDuration(10);
                view.startAnimation(fadeOut);
                f.vehicleDropdown.dismiss();
                // Position indexes the vehicles array directly because the dropdown's adapter was
                // built from that same array.
                selectedVehicle = vehicles[position];
                vehicleNameText.setText(vehicles[position].getName());
                loadFuelData(startDate, endDate);
            }
        });
        // A focusable popup takes touch focus, so taps outside it close it instead of reaching the
        // views below.
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listView);
        return popup;
    }

    /**
     * Each call builds a new HIArea series so the area plot options apply, replaces any previous
     * series in the shared options, and reloads the view to redraw.
     */
    public void showChart(Number[][] mDataArray) {
        HISeries series = new com.highsoft.highcharts.common.hichartsclasses.HIArea();
        series.setName("Sensor Value");
        series.setData(new ArrayList<>(Arrays.asList(mDataArray)));
        chartOptions.setSeries(new ArrayList<>(Collections.singletonList(series)));
        chartView.setOptions(chartOptions);
        chartView.reload();
    }
}
