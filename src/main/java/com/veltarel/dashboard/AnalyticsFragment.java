/*
 * Shows a vehicle's analytics for one chosen day, pairing six fixed report labels with values from
 * the server. onCreate takes the vehicle from the hosting activity's intent extras. onCreateView
 * sets the day to today, loads it, and wires a date picker whose choice triggers a reload. Each
 * day is held in two forms: a short display form in the toolbar, and a yyyy-MM-dd form sent to the
 * API and parsed back to preset the picker. Every successful response builds a new adapter for the
 * list.
 */
package com.veltarel.dashboard;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.adapter.AnalyticsAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Analytics;
import com.veltarel.model.Report;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import retrofit2.Response;

public class AnalyticsFragment extends ToolbarFragment {
    /**
     * Labels for the list rows, built once per fragment in onCreate. Each is created with the same
     * first argument, 1.
     */
    Report[] reports;

    Context context;
    private DatePickerDialog datePicker;
    private SimpleDateFormat displayFormat;
    private SimpleDateFormat apiFormat;
    /**
     * Chosen day in the API's yyyy-MM-dd form. It is what each request sends and what the picker
     * is preset from.
     */
    String selectedDate;

    TextView dateText;
    LinearLayout dateSelector;
    RecyclerView recyclerView;

    /**
     * Created along with the fragment and used only for the initial day; later choices use fresh
     * Calendar objects.
     */
    Calendar calendar = Calendar.getInstance();

    Vehicle device;
    Analytics[] analyticsList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must have been started with a "device" Parcelable extra. Without any
        // extras, getExtras returns null and this line throws.
        device = getActivity().getIntent().getExtras().getParcelable("device");

        reports = new Report[]{
                new Report(1, AppUtils.capitalizeWords("moving time")),
                new Report(1, AppUtils.capitalizeFirstLetter("distance travelled")),
                new Report(1, AppUtils.capitalizeWords("max speed")),
                new Report(1, AppUtils.capitalizeWords("avg speed")),
                new Report(1, AppUtils.capitalizeFirstLetter("idle time")),
                new Report(1, AppUtils.capitalizeWords("stoppage time"))
        };
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analytics, container, false);
        // Hour, minute and second are zeroed. Both formats show only the date, so the initial day
        // shown and sent is the current day.
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        // With no locale given, SimpleDateFormat uses the default one, so "MMM" gives a localized
        // month abbreviation and "dd" a two-digit day; day 5 shows as "05".
        displayFormat =    new SimpleDateFormat("MMM dd");
        apiFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateSelector = (LinearLayout) view.findViewById(R.id.linearDateSelect);
        dateText = (TextView) view.findViewById(R.id.txt_toolbar_date);
        dateText.setText(displayFormat.format(calendar.getTime()));

        selectedDate = apiFormat.format(calendar.getTime());

        // The picker's month is zero-based, like Calendar's, so it is passed to Calendar.set and
        // taken from calendar.get without adjustment.
        datePicker = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar date = Calendar.getInstance();
                        date.set(year, month, day);
                        dateText.setText(displayFormat.format(date.getTime()));
                        selectedDate = apiFormat.format(date.getTime());
                        loadAnalytics(selectedDate);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Calendar cal = Calendar.getInstance();

                try {
                    // Parsing the stored string presets the picker to the last chosen day rather
                    // than the day the dialog was built with. selectedDate is only ever written
                    // through apiFormat, so the parse matches its own pattern.
                    cal.setTime(apiFormat.parse(selectedDate));
                    datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    datePicker.setTitle("");
                    datePicker.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // Loads the initial day as soon as the view is built, before any date is picked.
        loadAnalytics(selectedDate);
        return view;
    }

    public void loadAnalytics(String date) {
        FleetService service = ApiClient.createService(FleetService.class);
        // The request sends the device id and the day. device must already be set by onCreate.
        service.getDeviceAnalytics("Bearer " + AppUtils.getApiToken(context), device.getId(), date)
                .enqueue(new ApiCallback<JsonObject>(context, true, false) {

            // These failure overrides do nothing further, so the list keeps whatever it showed
            // before.
            @Override
            protected void onNetworkFailure(Throwable error) {

                String message = error.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> error) {
                JsonObject jsonResponse = error.body();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
                if (AppUtils.isSuccessResponse(jsonResponse, context)) {
                    if(AppUtils.hasValidField(jsonResponse, "analytics")) {
                        com.google.gson.JsonArray array = jsonResponse.get("analytics").getAsJsonArray();
                        // Each success replaces the whole list with a new adapter. The reports
                        // array is wrapped again with Arrays.asList each time and is never
                        // changed.
                        analyticsList = AppUtils.fromJson(AppUtils.toJson(array), Analytics[].class);
                        AnalyticsAdapter adapter = new AnalyticsAdapter(context, Arrays.asList(reports), Arrays.asList(analyticsList));
                        recyclerView.setAdapter(adapter);
                    }
                }
            }
        });
    }
}
