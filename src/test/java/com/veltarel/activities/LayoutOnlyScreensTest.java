/*
 * Opens several activities under Robolectric and checks only what their layouts show: the title
 * text of five report screens and a root view of another, the country preselected by the mobile
 * login spinner under two locales, and the starting values of the date dialog's pickers. The open
 * helper asks the package manager for each activity's info first, so an activity missing from the
 * manifest fails there before it is built. The title helper walks the view tree depth-first. Only
 * the first test logs in before opening its screens.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;
import com.veltarel.util.DateDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Screens the app declares that only show their layout. */
public class LayoutOnlyScreensTest extends AppTestSupport {

    private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // getActivityInfo throws NameNotFoundException for an undeclared component, and the throws
        // clause passes that up as a failure; the returned info is not used.
        context.getPackageManager().getActivityInfo(new ComponentName(context, type), 0);
        // setClass overwrites any component on the caller's intent, so callers pass a bare Intent
        // carrying only extras; setup() runs create, start and resume before get() hands back the
        // instance.
        return Robolectric.buildActivity(type, intent.setClass(context, type)).setup().get();
    }

    /** The text of the layout's first TextView: its title. */
    private static String title(View view) {
        // Children are visited in order and the first TextView met anywhere wins, even one nested
        // deep in an earlier child; Buttons and EditTexts extend TextView and would count too.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String title = title(((ViewGroup) view).getChildAt(i));
                if (title != null) return title;
            }
        }
        // Null for a leaf that is not a TextView, or for a group with none below, lets the
        // caller's loop try the next sibling.
        return null;
    }

    @Test
    public void eachScreenOpensWithItsLayout() throws Exception {
        loginAs("demo");
        assertEquals("OTP Verification", title(open(OtpVerificationActivity.class, new Intent()).findViewById(android.R.id.content)));
        assertEquals("Overdue Report", title(open(OverdueReportActivity.class, new Intent()).findViewById(android.R.id.content)));
        assertEquals("Set Destination", title(open(SetDestinationActivity.class, new Intent()).findViewById(android.R.id.content)));
        assertEquals("Stoppage Report", title(open(StoppageReportActivity.class, new Intent()).findViewById(android.R.id.content)));
        assertEquals("Trip Summary Report", title(open(TripSummaryReportActivity.class, new Intent()).findViewById(android.R.id.content)));
        // ServiceActivity is checked only for having its R.id.root view, not for a title.
        assertNotNull(open(ServiceActivity.class, new Intent()).findViewById(R.id.root));
    }

    @Test
    public void mobileLoginPreselectsTheLocalesCountry() throws Exception {
        Spinner countries = open(MobileLoginActivity.class, new Intent()).findViewById(R.id.credentailsDeviceSpinner);
        assertEquals("India", countries.getSelectedItem());
        // The new qualifiers apply to activities built afterwards, so the second launch reads
        // en-rCA and selects Canada, whose selected row shows +1 in tv_tinted_spinner.
        RuntimeEnvironment.setQualifiers("en-rCA");
        countries = open(MobileLoginActivity.class, new Intent()).findViewById(R.id.credentailsDeviceSpinner);
        assertEquals("Canada", countries.getSelectedItem());
        assertEquals("+1", ((TextView) countries.getSelectedView().findViewById(R.id.tv_tinted_spinner)).getText().toString());
    }

    @Test
    public void dateDialogPickersStartAtNow() throws Exception {
        // Taken before the dialog opens; a run that crosses midnight could see a different date
        // here than in the picker.
        Calendar now = Calendar.getInstance();
        DateDialogActivity dialog = open(DateDialogActivity.class, new Intent().putExtra("title", "Start time"));
        NumberPicker days = dialog.findViewById(R.id.day_picker);
        // 179 is both the selected value and the index into the displayed labels; that label is
        // today's date as year-month-day without zero padding, so month five appears as 5, not 05.
        assertEquals(179, days.getValue());
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH),
                days.getDisplayedValues()[179]);
        assertEquals(now.get(Calendar.HOUR_OF_DAY), ((NumberPicker) dialog.findViewById(R.id.hour_picker)).getValue());
        assertEquals("Start time", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        // Tapping tv_done finishes the dialog activity.
        dialog.findViewById(R.id.tv_done).performClick();
        assertTrue(dialog.isFinishing());

        // A second instance, opened with the isHM extra and no title, hides the day picker; its
        // minute picker tops out at 59.
        DateDialogActivity hourMinute = open(DateDialogActivity.class, new Intent().putExtra("isHM", true));
        assertEquals(View.GONE, hourMinute.findViewById(R.id.day_picker).getVisibility());
        assertEquals(59, ((NumberPicker) hourMinute.findViewById(R.id.minute_picker)).getMaxValue());
    }
}
