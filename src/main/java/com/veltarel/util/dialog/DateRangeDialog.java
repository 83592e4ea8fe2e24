/*
 * Lets the user choose a date range and reports it to onRangeSelected as two "yyyy-MM-dd" strings.
 * show() opens a menu with Today, Yesterday and Custom entries. Today and Yesterday report the
 * same day as both ends and close the menu at once. Custom opens the From picker seeded from
 * fromDate; confirming it stores the start and opens the To picker seeded from toDate; confirming
 * that stores the end, reports both and closes the menu. fromDate and toDate carry the choice
 * between pickers, so they must hold text in that format from construction on.
 */
package com.veltarel.util.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.veltarel.neo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateRangeDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;

    private TextView todayView;
    private TextView yesterdayView;
    private TextView customView;
    private DatePickerDialog fromPicker;
    private DatePickerDialog toPicker;

    /**
     * Current range ends; they seed the pickers and are overwritten as each picker is confirmed.
     */
    private String fromDate;
    private String toDate;

    SimpleDateFormat dateFormat;
    /**
     * Read once at construction, so both pickers open on that day until updateDate reseeds them.
     */
    Calendar calendar = Calendar.getInstance();


    public DateRangeDialog(Context context, String fromDate, String toDate) {
        this.context = context;
        this.fromDate = fromDate;
        this.toDate = toDate;

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // toPicker is still null at this point, but this listener only runs after the user
        // confirms a date, by which time the constructor has assigned it.
        fromPicker = new DatePickerDialog(this.context, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar newCal = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass straight through:
                // month 2, day 5 formats as "-03-05". The time of day is dropped by the pattern.
                newCal.set(year, month, day);

                DateRangeDialog.this.fromDate = dateFormat.format(newCal.getTime());

                try {
                    Calendar toCal = Calendar.getInstance();
                    // If toDate does not parse with the pattern, the exception is logged and the
                    // To picker never opens, although fromDate has already changed.
                    toCal.setTime(dateFormat.parse(DateRangeDialog.this.toDate));
                    toPicker.updateDate(toCal.get(Calendar.YEAR), toCal.get(Calendar.MONTH), toCal.get(Calendar.DAY_OF_MONTH));
                    toPicker.setTitle("To Date");
                    toPicker.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        fromPicker.setTitle("From Date");

        toPicker = new DatePickerDialog(this.context, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar newCal = Calendar.getInstance();
                newCal.set(year, month, day);

                DateRangeDialog.this.toDate = dateFormat.format(newCal.getTime());

                // dialog is non-null here because the pickers are only reached from the menu that
                // show() created.
                onRangeSelected(DateRangeDialog.this.fromDate, DateRangeDialog.this.toDate);
                dialog.dismiss();
            }
        },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        toPicker.setTitle("To Date");
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
        }

        // The content is set on every call, which inflates the views again; that is why the
        // listeners below are attached again each time.
        dialog.setContentView(R.layout.dialog_date_selection);

        WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height =WindowManager.LayoutParams.WRAP_CONTENT;
        // The width override is written back once the window is showing, so the menu spans the
        // screen width.
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        todayView = (TextView) dialog.findViewById(R.id.txt_today);
        todayView.setOnClickListener(this);

        yesterdayView = (TextView) dialog.findViewById(R.id.txt_yesterday);
        yesterdayView.setOnClickListener(this);

        customView = (TextView) dialog.findViewById(R.id.txt_custom);
        customView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int clickedView = view.getId();

        Calendar cal = Calendar.getInstance();

        switch (clickedView) {
            case R.id.txt_today:
                // Zeroing the time does not change the output, since the pattern keeps only the
                // day.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                onRangeSelected(dateFormat.format(cal.getTime()), dateFormat.format(cal.getTime()));
                dialog.dismiss();
                break;

            case R.id.txt_yesterday:
                // Stepping back a day also rolls the month and year, so on the first of a month
                // the result is the last day of the month before.
                cal.add(Calendar.DATE, -1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                onRangeSelected(dateFormat.format(cal.getTime()), dateFormat.format(cal.getTime()));
                dialog.dismiss();
                break;

            case R.id.txt_custom:
                try {
                    Calendar fromCal = Calendar.getInstance();
                    fromCal.setTime(dateFormat.parse(DateRangeDialog.this.fromDate));
                    fromPicker.updateDate(fromCal.get(Calendar.YEAR), fromCal.get(Calendar.MONTH), fromCal.get(Calendar.DAY_OF_MONTH));
                    fromPicker.setTitle("From Date");
                    fromPicker.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    // Must be overridden; the base implementation throws.
    protected void onRangeSelected(String from, String to) {
        throw null;
    }
}
