/*
 * An activity used as a picker, either for a day plus hour and minute or for hour and minute
 * alone, chosen by the "isHM" intent extra. onCreate fills the day picker with the 180 days ending
 * today and presets the hour and minute pickers to the current time. Value-change listeners copy
 * each picker's value into the selected fields. Tapping done hands the selection to the static
 * callback for the current mode and finishes the activity; cancel only finishes it. Both callbacks
 * are cleared in onDestroy.
 */
package com.veltarel.util;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.neo.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DateDialogActivity extends AppCompatActivity implements View.OnClickListener {


    public interface DateCallback {
         void onDateSelected(long timeStamp);
    }

    public interface TimeCallback {
         void onTimeSelected(String time);
    }


    private static DateCallback dateListener;
    private static TimeCallback timeListener;
    private Calendar calendar;
    private NumberPicker dayPicker;
    private int selectedDayIndex;
    private NumberPicker hourPicker;
    private int selectedHour;
    private NumberPicker minutePicker;
    private int selectedMinute;
    private TextView doneView;
    private TextView cancelView;
    private String[] dayLabels;
    private boolean hourMinuteMode = false;


    /**
     * Fills the array from the last index backwards, stepping the calendar one day back each time.
     * So index 179 is today and index 0 is 179 days earlier.
     */
    private void populateDays() {
        dayLabels = new String[180];

        Calendar calendar = Calendar.getInstance();
        for (int i = dayLabels.length - 1; i >= 0; i--) {
            int year = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, so 1 is added. Labels have no zero padding, which gives
            // forms like year-3-5.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            dayLabels[i] = year + "-" + month + "-" + day;
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
    }

    private void attachListeners() {
        dayPicker.setOnValueChangedListener(new DayChangeListener());
        hourPicker.setOnValueChangedListener(new HourChangeListener());
        minutePicker.setOnValueChangedListener(new MinuteChangeListener());
    }

    /**
     * Uses reflection to find NumberPicker's private "mSelectionDivider" field and replace it with
     * a black drawable. If the field is absent, the loop ends and nothing changes. Failures while
     * setting it are printed and ignored, and break stops at the first match.
     */
    private void setDividerColor(NumberPicker picker) {
        for (Field pf : NumberPicker.class.getDeclaredFields()) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorBlack));
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                // The date callback fires only outside hour-minute mode; in that mode the time
                // callback below fires instead. Either way, the activity then finishes.
                if (dateListener != null) {
                    if(!hourMinuteMode) {
                        // For example, hour 9 and minute 7 give "<day label> 9:7:00". This is the
                        // form handed to AppUtils.parseTimestamp.
                        String dateString = dayLabels[selectedDayIndex] + " " + selectedHour + ":" + selectedMinute + ":00";
                        dateListener.onDateSelected(AppUtils.parseTimestamp(dateString));
                    }
                }
                if(hourMinuteMode){
                    if(timeListener != null){
                        // Hour and minute are not padded, so 9 and 7 give "9:7".
                        timeListener.onTimeSelected(selectedHour + ":" + selectedMinute);
                    }
                }
                finish();
                break;

            case R.id.tv_undone:
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_dialog);
        // When the extra is absent, the default false selects date mode.
        hourMinuteMode = getIntent().getBooleanExtra("isHM", false);
        doneView = (TextView) findViewById(R.id.tv_done);
        cancelView = (TextView) findViewById(R.id.tv_undone);
        doneView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        dayPicker = (NumberPicker) findViewById(R.id.day_picker);
        hourPicker = (NumberPicker) findViewById(R.id.hour_picker);
        minutePicker = (NumberPicker) findViewById(R.id.minute_picker);
        setDividerColor(dayPicker);
        setDividerColor(hourPicker);
        setDividerColor(minutePicker);
        if (hourMinuteMode) {
            // The day picker is hidden rather than skipped; it is still filled and wired below.
            dayPicker.setVisibility(View.GONE);
        }
        // Blocking descendant focus keeps each picker's embedded text field from taking focus, so
        // values are chosen by scrolling rather than typed.
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        populateDays();
        calendar = Calendar.getInstance();
        // The starting selection is the last label (today) plus the current hour and minute,
        // matching the values put on the pickers below.
        selectedDayIndex = dayLabels.length - 1;
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectedMinute = calendar.get(Calendar.MINUTE);
        // The displayed labels must cover the range from min to max: 180 labels for 0 through 179.
        dayPicker.setMaxValue(dayLabels.length - 1);
        dayPicker.setMinValue(0);
        dayPicker.setDisplayedValues(dayLabels);
        dayPicker.setValue(selectedDayIndex);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setValue(selectedHour);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setValue(selectedMinute);
        attachListeners();
        // The optional "title" extra replaces the header text only when it is non-empty.
        String title = getIntent().getStringExtra("title");
        if(!AppUtils.isNullOrEmpty(title)) {
            TextView tv_title = (TextView) findViewById(R.id.tv_time);
            tv_title.setText(title);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static callbacks drops the references they hold once this activity is
        // destroyed.
        dateListener = null;
        timeListener = null;
    }

    class DayChangeListener implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            int add = newVal - oldVal;
            // Shifts calendar by the step between the old and new value; moving from 179 to 177,
            // for example, subtracts two days. The done handler reads only selectedDayIndex.
            calendar.add(Calendar.DAY_OF_MONTH, add);
            selectedDayIndex = dayPicker.getValue();
        }
    }


    class HourChangeListener implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Reading the picker gives the same value as newVal.
            selectedHour = hourPicker.getValue();
        }
    }

    class MinuteChangeListener implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            selectedMinute = minutePicker.getValue();
        }
    }
}
