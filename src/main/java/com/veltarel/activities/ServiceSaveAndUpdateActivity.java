/*
 * Form for creating or editing a vehicle service reminder: name, interval, interval type (time or
 * odometer), unit, last service value, remind margin and active flag. onCreate wires the views,
 * and in create mode every change to the interval, last service, type or unit recomputes the
 * next-service preview through updateNextService and computeNextDate. In edit mode onPostCreate
 * copies the passed Service into the widgets, and the isUpdate flag suppresses recomputation until
 * the user first touches the screen. The fields intervalType and intervalUnit are shared state,
 * written by the spinner listeners and populateFields and read by the save handler and the compute
 * methods. Saving maps the unit label to a lower-case unit value and passes everything to
 * RemoteCommands.sendCommand.
 */
package com.veltarel.activities;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.veltarel.adapter.SpinnerAdapter;
import com.veltarel.model.Service;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.RemoteCommands;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as click listener for the save button and as focus listener for the last-service field.
 */
public class ServiceSaveAndUpdateActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    //views
    EditText serviceNameEdit;
    EditText intervalEdit;
    EditText remindEdit;
    TextView nextServiceView;
    SwitchCompat activeSwitch;
    EditText lastServiceEdit;
    Spinner intervalTypeSpinner;
    Spinner unitSpinner;
    Button saveButton;
    LinearLayout unitLayout;

    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormat;

    /**
     * Holds either a type spinner label or the raw type from the loaded service; every comparison
     * lower-cases it first.
     */
    String intervalType;
    /**
     * Holds a unit spinner label, the raw unit from the loaded service, or "odo" for odometer
     * intervals.
     */
    String intervalUnit;

    Vehicle device;
    Service service;
    /**
     * True when the intent's "update" extra is set, until the first user interaction; while true,
     * the listeners skip recomputing so the loaded values are not overwritten by programmatic text
     * and selection changes.
     */
    boolean isUpdate;

    /**
     * Set to today with the time zeroed in onCreate; supplies the default last-service date, the
     * date picker's start date and the reset date in onIntervalTypeChanged.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Linear scan comparing each item's toString case-insensitively; returns 0 when nothing
     * matches, so the first item gets selected.
     */
    private int findPosition(Spinner spinner, String value) {
        int position = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)) {
                position = i;
                break;
            }
        }
        return position;
    }
    /**
     * Requires service to be non-null. A type other than "time" or "odometer" leaves the spinners
     * untouched, and an unknown unit leaves intervalUnit unchanged.
     */
    public void populateFields() {
        // Any is_active value other than 1 leaves the switch off.
        activeSwitch.setChecked(service.getIs_active() == 1);
        serviceNameEdit.setText(service.getName());
        intervalEdit.setText(Integer.toString(service.getInterval()));

        if (service.getInterval_type() != null) {
            intervalType = service.getInterval_type();
            if (service.getInterval_type().equals("time")){
                intervalTypeSpinner.setSelection(findPosition(intervalTypeSpinner,"Time"));
                // The unit adapter is installed before the unit selection below, so findPosition
                // searches the time unit labels.
                unitSpinner.setAdapter(new SpinnerAdapter(this, getResources().getStringArray(R.array.interval_unit_array)));
                unitLayout.setVisibility(View.VISIBLE);
            } else if(service.getInterval_type().equals("odometer")){
                intervalTypeSpinner.setSelection(findPosition(intervalTypeSpinner,"Odometer"));
                // With this empty adapter findPosition returns 0 for any unit.
                unitSpinner.setAdapter(new SpinnerAdapter(this, new String[]{}));
                unitLayout.setVisibility(View.GONE);
            }
        }

        if (service.getInterval_unit() != null) {
            if (service.getInterval_unit().equals("months")){
                intervalUnit = service.getInterval_unit();
                unitSpinner.setSelection(findPosition(unitSpinner,"Month(s)"));
            } else if(service.getInterval_unit().equals("years")){
                intervalUnit = service.getInterval_unit();
                unitSpinner.setSelection(findPosition(unitSpinner,"Year(s)"));
            } else if(service.getInterval_unit().equals("days")){
                intervalUnit = service.getInterval_unit();
                unitSpinner.setSelection(findPosition(unitSpinner,"Day(s)"));
            } else if(service.getInterval_unit().equals("odo")){
                intervalUnit = "odo";
            }
        }

        // The next and last service values are shown as the service holds them, not recomputed.
        nextServiceView.setText(service.getNext_service_at());
        lastServiceEdit.setText(service.getLast_service_at());
        remindEdit.setText(Integer.toString(service.getTrigger_margin()));
    }

    /**
     * The three blank checks run before the id is checked and stop at the first empty field (after
     * trimming), showing one toast; only the save button then sends anything.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(lastServiceEdit.getText().toString().trim().length() == 0){
            Toast.makeText(this, "Please enter last service", Toast.LENGTH_SHORT).show();
            return;
        }

        if(intervalEdit.getText().toString().trim().length() == 0){
            Toast.makeText(this, "Please enter interval", Toast.LENGTH_SHORT).show();
            return;
        }

        if(remindEdit.getText().toString().trim().length() == 0){
            Toast.makeText(this, "Please enter remind me", Toast.LENGTH_SHORT).show();
            return;
        }

        if (id == R.id.btnsave) {
            final String unit;
            // Maps the unit label to the value sent, comparing lower-case, so "Month(s)" becomes
            // "months"; null or any other value sends null.
            if(this.intervalUnit != null && this.intervalUnit.toLowerCase().equals("day(s)")){
                unit = "days";
            }else if(this.intervalUnit != null && this.intervalUnit.toLowerCase().equals("month(s)")){
                unit = "months";
            }else if(this.intervalUnit != null && this.intervalUnit.toLowerCase().equals("year(s)")){
                unit = "years";
            }else if(this.intervalUnit != null && this.intervalUnit.toLowerCase().equals("odo")){
                unit = "odo";
            }else{
                unit = null;
            }

            int active = activeSwitch.isChecked()?1:0;
            // With no loaded service, id and due flag go out as 0; when editing, the existing id
            // and due flag are kept.
            int service_id = 0;
            int is_due = 0;
            if (service != null){
                service_id = service.getId();
                is_due = service.getIs_due();
            }

            // Interval, last service and remind margin are sent as the raw text typed, and
            // intervalType as stored, label or raw value.
            RemoteCommands.sendCommand(this, service_id, serviceNameEdit.getText().toString(), device.getId(), intervalEdit.getText().toString(), this.intervalType,unit, lastServiceEdit.getText().toString(), remindEdit.getText().toString(), active, is_due);
            // Only creation closes the screen; after an update the form stays open.
            if (service == null) {
                finish();
            }
        }
    }

    /**
     * Expects a "device" parcelable in the extras; "service" may be absent. isUpdate is read
     * before any listener is attached, so the guard is active from the first callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_save_and_update);

        isUpdate = getIntent().getBooleanExtra("update", false);

        Bundle bundle = getIntent().getExtras();
        device = bundle.getParcelable("device");
        service = bundle.getParcelable("service");
        // Zeroing the time leaves only today's date for the default and the picker.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The same yyyy-MM-dd pattern formats the last-service date here and parses it back in
        // computeNextDate.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        activeSwitch = (SwitchCompat) findViewById(R.id.switch_active);

        lastServiceEdit = (EditText) findViewById(R.id.txt_last_service);
        lastServiceEdit.setOnFocusChangeListener(this);
        // The default is set before the watcher is attached, so it triggers no recomputation while
        // intervalType is still null.
        lastServiceEdit.setText(dateFormat.format(calendar.getTime()));
        lastServiceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In create mode every edit recomputes; a ParseException from a partly typed date
                // is only printed.
                try {
                    if (!isUpdate)
                        updateNextService();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Choosing a date writes it in yyyy-MM-dd, which fires the text watcher and recomputes the
        // next service.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // set() changes only the date fields; the time of day left in newDate is not
                // formatted.
                newDate.set(year, monthOfYear, dayOfMonth);
                lastServiceEdit.setText(dateFormat.format(newDate.getTime()));
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        unitLayout = (LinearLayout) findViewById(R.id.unitLayout);

        serviceNameEdit = (EditText) findViewById(R.id.txt_service_name);
        intervalEdit = (EditText) findViewById(R.id.txt_interval);
        // Default interval of 1, set before the watcher is attached for the same reason as the
        // last-service default.
        intervalEdit.setText("1");
        intervalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!isUpdate)
                        updateNextService();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nextServiceView = (TextView) findViewById(R.id.txt_next_service);
        remindEdit = (EditText) findViewById(R.id.txt_remind);
        saveButton = (Button) findViewById(R.id.btnsave);
        if(isUpdate)
            saveButton.setText("Update");

        // Default remind margin; in create mode onIntervalTypeChanged replaces it with 10 for time
        // or 100 otherwise.
        remindEdit.setText("10");
        saveButton.setOnClickListener(this);
        intervalTypeSpinner = (Spinner) findViewById(R.id.interval_type_spinner);
        intervalTypeSpinner.setAdapter(new SpinnerAdapter(this, getResources().getStringArray(R.array.interval_type_array)));
        intervalTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the label as shown, such as "Time"; the lower-case comparisons elsewhere
                // still match it against "time".
                ServiceSaveAndUpdateActivity.this.intervalType = (String) adapterView.getItemAtPosition(i);
                try {
                    // In edit mode the selection made by populateFields is skipped here, so the
                    // loaded last-service text is not reset.
                    if (!isUpdate)
                        onIntervalTypeChanged(intervalType);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        unitSpinner = (Spinner) findViewById(R.id.interval_unit_spinner);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // The stored label, such as "Day(s)", is turned into "days" only when saving.
                ServiceSaveAndUpdateActivity.this.intervalUnit = (String) adapterView.getItemAtPosition(i);
                try {
                    if (!isUpdate)
                        updateNextService();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The date picker opens only for time intervals and only on gaining focus; odometer mode keeps
     * typed input. intervalType must already be set.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int id = view.getId();
        if (id == R.id.txt_last_service) {
            if (intervalType.toLowerCase().equals("time") && hasFocus) {
                datePickerDialog.show();
            }
        }
    }

    /**
     * Runs after onCreate has bound every view, so populateFields can reach them all while
     * isUpdate still blocks recomputation.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isUpdate)
            populateFields();
    }

    /**
     * The first touch or key ends the edit-mode guard; from then on changes recompute the next
     * service as in create mode.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        isUpdate = false;
    }

    /**
     * For time intervals the next date comes from computeNextDate; otherwise it is the last
     * odometer value plus the interval, e.g. 15000 and 5000 give "20000". Blank fields count as 0.
     * intervalType must not be null.
     */
    public void updateNextService() throws ParseException {
        if (intervalType.toLowerCase().equals("time")) {
            // A blank interval counts as 0, so the next date equals the last date whenever the
            // unit is known.
            int interval_limit = intervalEdit.getText().toString().trim().length() > 0 ? Integer.valueOf(intervalEdit.getText().toString()) : 0;
            String nextDate = computeNextDate(lastServiceEdit.getText().toString(), interval_limit);
            nextServiceView.setText(nextDate);
        } else {
            int last_odo_value = lastServiceEdit.getText().toString().trim().length() > 0 ? Integer.valueOf(lastServiceEdit.getText().toString()) : 0;
            int interval_limit = intervalEdit.getText().toString().trim().length() > 0 ? Integer.valueOf(intervalEdit.getText().toString()) : 0;
            String nextDate = Integer.toString(last_odo_value + interval_limit);
            nextServiceView.setText(nextDate);
        }
    }

    /**
     * Resets the fields that depend on the type, then recomputes. The setText calls also fire the
     * text watchers, which recompute as they go.
     */
    public void onIntervalTypeChanged(String intervalType) throws ParseException {
        if (intervalType.toLowerCase().equals("time")) {
            // On API 21 and later the keyboard is suppressed so that focusing the field opens the
            // date picker instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                lastServiceEdit.setShowSoftInputOnFocus(false);

            // The last service is reset to today; intervalUnit keeps its old value until the unit
            // spinner reports its selection.
            lastServiceEdit.setText(dateFormat.format(calendar.getTime()));
            unitSpinner.setAdapter(new SpinnerAdapter(this, getResources().getStringArray(R.array.interval_unit_array)));
            remindEdit.setText("10");
            unitLayout.setVisibility(View.VISIBLE);
        } else {
            // Odometer mode clears the field for a typed number and re-enables the keyboard.
            lastServiceEdit.setText("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                lastServiceEdit.setShowSoftInputOnFocus(true);
            unitSpinner.setAdapter(new SpinnerAdapter(this, new String[]{}));
            // "odo" passes unchanged through the unit mapping in onClick.
            this.intervalUnit = "odo";
            remindEdit.setText("100");
            unitLayout.setVisibility(View.GONE);
        }
        updateNextService();
    }

    /**
     * Parses the date as yyyy-MM-dd and adds the interval in the selected unit; returns "" when
     * intervalUnit is null or not one of the three labels, such as "odo".
     */
    public String computeNextDate(String date, int interval) throws ParseException {
        String nextServiceString = "";
        if (intervalUnit != null) {
            // A date not in yyyy-MM-dd form throws ParseException out to the caller.
            Date theDate = dateFormat.parse(date);
            Calendar theCalendar = Calendar.getInstance();
            theCalendar.setTime(theDate);
            if (intervalUnit.toLowerCase().equals("year(s)")) {
                theCalendar.add(Calendar.YEAR, interval);
                nextServiceString = dateFormat.format(theCalendar.getTime());
            } else if (intervalUnit.toLowerCase().equals("month(s)")) {
                // Calendar.add keeps the day within range, so day 31 plus one month lands on the
                // last day of a shorter month.
                theCalendar.add(Calendar.MONTH, interval);
                nextServiceString = dateFormat.format(theCalendar.getTime());
            } else if (intervalUnit.toLowerCase().equals("day(s)")) {
                // Adding to DAY_OF_YEAR rolls into the next year when needed, e.g. day 360 plus 10
                // days.
                theCalendar.add(Calendar.DAY_OF_YEAR, interval);
                nextServiceString = dateFormat.format(theCalendar.getTime());
            }
        }

        return nextServiceString;
    }
}
