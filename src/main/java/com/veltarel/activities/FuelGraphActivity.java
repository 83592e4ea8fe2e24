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

import f.d.c.o;
import f.e.a.a.e.a1;
import f.e.a.a.e.c2;
import f.e.a.a.e.g0;
import f.e.a.a.e.h1;
import f.e.a.a.e.m2;
import f.e.a.a.e.n0;
import f.e.a.a.e.o2;
import f.e.a.a.e.q;
import f.e.a.a.e.s0;
import f.e.a.a.e.s1;
import f.e.a.a.e.v;
import f.e.a.a.e.v0;
import f.e.a.a.e.w1;
import f.e.a.a.e.y1;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;

import n.t;

/**
 * Shows one vehicle's sensor values over a date range, with a vehicle picker and a date range
 * dialog. The vehicles come from the launching intent.
 */
public class FuelGraphActivity extends BaseActivity {
    HIChartView chartView;

    LinearLayout dropdownLayout5, dateSelectLayout3;
    PopupWindow vehicleDropdown;

    Vehicle[] vehicles;
    private SimpleDateFormat apiDateFormat;
    Vehicle selectedVehicle;
    TextView vehicleNameText;
    Calendar calendar = Calendar.getInstance();
    String startDate, endDate;
    a1 chartOptions;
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
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the state before the toggle: an unselected button requests portrait and
                // becomes selected, and a selected one requests landscape.
                if (view.isSelected()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                view.setSelected(!view.isSelected());
            }
        });


        chartView = findViewById(R.id.hc);
        // This one options object is kept for the activity's life. showChart changes it and sets
        // it on the view again, so settings made here apply to every redraw.
        chartOptions = new a1();

        q chart = new q();
        chart.a("x");
        chartOptions.c(chart);

        g0 exporting = new g0();
        exporting.a(false);
        chartOptions.e(exporting);

        v credits = new v();
        credits.a(false);
        chartOptions.d(credits);

        c2 title = new c2();
        title.a("Fuel Graph");
        chartOptions.j(title);

        y1 subtitle = new y1();
        subtitle.a("Click and drag in the plot area to zoom in");
        chartOptions.i(subtitle);

        m2 xAxis = new m2();
        xAxis.a("datetime");
        chartOptions.k(new ArrayList<m2>(Collections.singletonList(xAxis)));

        o2 yAxis = new o2();
        c2 yAxisTitle = new c2();
        yAxisTitle.a("Sensor Value");
        yAxis.c(yAxisTitle);
        chartOptions.l(new ArrayList<o2>() {{
            add(yAxis);
        }});

        s0 legend = new s0();
        legend.a(false);
        chartOptions.f(legend);

        h1 plotOptions = new h1();
        f.e.a.a.e.d_2 area = new f.e.a.a.e.d_2();
        plotOptions.c(area);
        // Vertical fill gradient from opaque to transparent blue
        LinkedList<f.e.a.a.d_2> gradientStops = new LinkedList<f.e.a.a.d_2>();
        gradientStops.add(new f.e.a.a.d_2(0.0f, f.e.a.a.b.c(47, 126, 216)));
        gradientStops.add(new f.e.a.a.d_2(1.0f, f.e.a.a.b.d(47, 126, 216, 0.0d)));
        f.e.a.a.c_2 gradient = new f.e.a.a.c_2();
        plotOptions.b().i(f.e.a.a.b.b(gradient, gradientStops));
        plotOptions.b().e(new v0());
        plotOptions.b().b().a(2);
        plotOptions.b().d(1);
        w1 states = new w1();
        n0 hover = new n0();
        states.c(hover);
        states.b().a(1);
        plotOptions.b().g(states);
        chartOptions.g(plotOptions);

        // Applied here without data; the chart gets its series only in showChart.
        chartView.setOptions(chartOptions);

        // Truncates today to midnight. Start and end both use this day, so the first load covers
        // one whole day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM dd");
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");


        String type = getIntent().getStringExtra("type");

        // Must come before createVehicleDropdown, whose adapter takes the vehicles array as it is
        // at that point.
        vehicles = Vehicle.toObjects(getIntent().getExtras().getParcelableArray("devices"));


        vehicleDropdown = createVehicleDropdown();
        vehicleNameText = (TextView) findViewById(R.id.txt_vehicle_name);
        dateSelectLayout3 = (LinearLayout) findViewById(R.id.linearDateSelect);
        dateSelectLayout3 = (LinearLayout) findViewById(R.id.linearDateSelect);
        dateText = (TextView) findViewById(R.id.txt_toolbar_date);


        startDate = apiDateFormat.format(calendar.getTime());
        endDate = apiDateFormat.format(calendar.getTime());

        // Dates are kept as yyyy-MM-dd for the API and reformatted to "MMM dd" only for display.
        dateText.setText(AppUtils.formatDate(startDate, "yyyy-MM-dd", "MMM dd") + " - " + AppUtils.formatDate(endDate, "yyyy-MM-dd", "MMM dd"));
        dateSelectLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on the range currently loaded. Picking a range reloads, which also stores
                // the range for later vehicle changes and resumes.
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


        dropdownLayout5 = (LinearLayout) findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown 5 pixels left of the anchor.
                vehicleDropdown.showAsDropDown(v, -5, 0);
            }
        });

        // Defaults to the first vehicle; with none, selectedVehicle stays null and loadFuelData
        // does nothing.
        if (vehicles != null && vehicles.length > 0) {
            vehicleNameText.setText(vehicles[0].getName());
            selectedVehicle = vehicles[0];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume with the stored range.
        loadFuelData(startDate, endDate);
    }

    public void loadFuelData(String startDate, String endDate) {
        // Returns before the progress dialog is shown, so there is nothing to dismiss.
        if (selectedVehicle == null) {
            return;
        }
        showProgressDialog("Please wait....");
        // Stores the range so the dropdown, resumes and the date dialog reuse it.
        this.startDate = startDate;
        this.endDate = endDate;
        FleetService fleetService = ApiClient.createService(FleetService.class);
        // Widens the dates to full days: a start and end on the same day send 00:00:00 and
        // 23:59:59 of that day.
        fleetService.getFuelGraph(
                "Bearer " + AppUtils.getApiToken(this),
                selectedVehicle.getId(),
                startDate + " 00:00:00",
                endDate + " 23:59:59"
        ).R(new ApiCallback<o>(this, true, false) {
            @Override
            protected void onNetworkFailure(Throwable t) {
                // Every callback dismisses the progress dialog shown above.
                dismissProgressDialog();
                t.getMessage();
            }

            @Override
            protected void onApiError(t<o> response) {
                dismissProgressDialog();
                o r = response.a();
            }

            @Override
            protected void onSuccess(t<o> response) {
                dismissProgressDialog();
                o jsonResponse = response.a();
                jsonResponse.toString();
                // A missing data field or an empty array hides the chart and shows the empty
                // layout.
                if (AppUtils.hasValidField(jsonResponse, "data")) {
                    f.d.c.i_2 jsonarray = jsonResponse.p("data").d();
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
                // The cast holds because the list view is built with this activity as its context.
                FuelGraphActivity f = ((FuelGraphActivity) view.getContext());
                Animation fadeOut = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                fadeOut.setDuration(10);
                view.startAnimation(fadeOut);
                f.vehicleDropdown.dismiss();
                // position indexes vehicles directly, as the adapter was given the same array.
                selectedVehicle = vehicles[position];
                vehicleNameText.setText(vehicles[position].getName());
                loadFuelData(startDate, endDate);
            }
        });
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listView);
        return popup;
    }

    public void showChart(Number[][] mDataArray) {
        s1 series = new f.e.a.a.e.d_2();
        series.f("Sensor Value");
        // Each inner array is passed as one point without conversion. A fresh one-series list is
        // passed on each call, so a new vehicle or range does not add to earlier data.
        series.c(new ArrayList<>(Arrays.asList(mDataArray)));
        chartOptions.h(new ArrayList<>(Collections.singletonList(series)));
        chartView.setOptions(chartOptions);
        chartView.h();
    }
}
