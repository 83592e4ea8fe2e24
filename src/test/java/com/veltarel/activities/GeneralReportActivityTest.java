/*
 * Covers the general report screen, which loads a vehicle's history over a date range and shows
 * route length, top speed, and move and stop durations. open() logs in and launches with
 * devices(). The tests check the figures and the request each range or vehicle change sends. They
 * also check that a missing vehicle array neither closes the screen nor sends a history request.
 * pickDate() drives the platform date picker that the custom range opens, once for the From date
 * and once for the To date.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.veltarel.AppTestSupport;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class GeneralReportActivityTest extends AppTestSupport {

    private GeneralReportActivity open() throws Exception {
        loginAs("demo");
        return Robolectric.buildActivity(GeneralReportActivity.class,
                new Intent(context, GeneralReportActivity.class).putExtra("devices", devices())).setup().get();
    }

    /** Today's history of the first vehicle gives route length, top speed, move and stop durations. */
    @Test
    public void historyFiguresShow() throws Exception {
        GeneralReportActivity activity = open();
        // The figures fill in after the history response, so the test waits for a non-empty top
        // speed.
        waitUntil(() -> !text(activity, R.id.txt_top_speed).isEmpty());
        assertEquals("72", text(activity, R.id.txt_top_speed));
        assertEquals("8.84", text(activity, R.id.txt_route_length));
        assertEquals("29min 0s", text(activity, R.id.txt_move_duration));
        // Durations under an hour read as minutes and seconds, while longer ones read as hours and
        // minutes.
        assertEquals("1h 3min", text(activity, R.id.txt_stop_duration));
    }

    /** The dates go out as "yyyy-MM-dd 00:00:00"; the picked range stays for a vehicle change; status 0 shows the message. */
    @Test
    public void pickedRangeIsSentWithTheTimeAndKeptForAnotherVehicle() throws Exception {
        GeneralReportActivity activity = open();
        String today = LocalDate.now().toString();
        // The first load sends today from 00:00:00 to 23:59:59, with min_stop_duration=0.
        waitForRequest("GET /api/history?device_id=1&from_date=" + today + " 00:00:00&to_date=" + today + " 23:59:59&min_stop_duration=0");
        activity.findViewById(R.id.linearDateSelect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_yesterday).performClick();
        String yesterday = LocalDate.now().minusDays(1).toString();
        waitForRequest("GET /api/history?device_id=1&from_date=" + yesterday + " 00:00:00&to_date=" + yesterday + " 23:59:59&");
        // Yesterday's top speed of 50 differs from today's 72, which shows the figures were
        // replaced.
        waitUntil(() -> text(activity, R.id.txt_top_speed).equals("50"));

        activity.findViewById(R.id.linearLayoutForDropdown).performClick();
        tapRow((ListView) activity.vehicleDropdown.getContentView(), 2);
        waitForRequest("GET /api/history?device_id=3&from_date=" + yesterday + " 00:00:00&to_date=" + yesterday + " 23:59:59&");
        // An empty history for the newly chosen vehicle shows a toast naming it, and the range
        // stays yesterday.
        waitForToast("No history found for Pulsar 150 in the selected period");

        // A custom range sends the From date picked first, not the one the dialog was made with.
        activity.findViewById(R.id.linearDateSelect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_custom).performClick();
        LocalDate from = LocalDate.now().minusDays(2);
        pickDate(from);
        // The To date picked is yesterday, so the request must pair the From date from two days
        // ago with yesterday.
        pickDate(from.plusDays(1));
        waitForRequest("GET /api/history?device_id=3&from_date=" + from + " 00:00:00&to_date=" + yesterday + " 23:59:59&");
    }

    /** Opened from Reports before its vehicles had loaded (no array): the screen opens and asks nothing. */
    @Test
    public void withoutVehiclesTheScreenOpensAndAsksNothing() {
        loginAs("demo");
        GeneralReportActivity activity = Robolectric.buildActivity(GeneralReportActivity.class,
                new Intent(context, GeneralReportActivity.class).putExtra("devices", (Vehicle[]) null)).setup().get();
        assertFalse(activity.isFinishing());
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/history")));
    }

    private static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes a zero-based month, hence the minus one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's listener and anything it posts before the next
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
