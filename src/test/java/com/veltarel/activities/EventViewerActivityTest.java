/*
 * Tests the event viewer screen, which gets the vehicle array and a report type in its intent and
 * lists that report for the selected vehicle, starting with the first. open() logs in and launches
 * with devices() and the type. waitForRows() waits for the asynchronously loaded list. The tests
 * check the request each type sends, the row texts and the map sheet a row tap fills. They also
 * check that a picked date range survives a vehicle change, and what shows when nothing is found.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class EventViewerActivityTest extends AppTestSupport {

    private EventViewerActivity open(String type) throws Exception {
        loginAs("demo");
        // The type string picks the report: "stoppage", "overspeed" and "trip summary" are the
        // values these tests use.
        Intent intent = new Intent(context, EventViewerActivity.class).putExtra("devices", devices()).putExtra("type", type);
        return Robolectric.buildActivity(EventViewerActivity.class, intent).setup().get();
    }

    private void waitForRows(EventViewerActivity activity, int rows) {
        ListView list = activity.findViewById(R.id.list);
        // The adapter may still be null before the first response, hence both checks.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    /** Today's stoppages of the first vehicle are listed; a row tap puts its marker on the map sheet. */
    @Test
    public void stoppagesAreListedAndARowTapMarksTheMap() throws Exception {
        EventViewerActivity activity = open("stoppage");
        String today = LocalDate.now().toString();
        // The default range spans all of today, from 00:00:00 to 23:59:59, and the stoppage report
        // adds min_stop_duration=0.
        waitForRequest("GET /api/reports/stoppage?device_id=1&start_date=" + today + "&start_time=00:00:00&end_date=" + today + "&end_time=23:59:59&min_stop_duration=0");
        waitForRows(activity, 3);
        ListView list = activity.findViewById(R.id.list);
        // Passing null as the convert view builds row 1 from scratch, so its texts come only from
        // binding.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("33min 0s", text(row, R.id.txt_duration));
        // Only the time suffix is checked because the date part is today's; the time is in 12-hour
        // form with AM.
        assertTrue(text(row, R.id.txt_start_date).endsWith("08:27 AM"));

        tapRow(list, 1);
        // Gives the sheet time to finish expanding before its state is read.
        advance(Duration.ofSeconds(1));
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(activity.findViewById(R.id.mapSheet)).getState());
        // Only the tapped row's stop is marked, so the map holds exactly one marker.
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(12.998, 77.623), map.getMarkers().get(0).getPosition());
        assertEquals("KA-01-AB-1234", text(map.getInfoWindowView(), R.id.title));
        // The info window's location must equal the tapped row's address text.
        assertEquals(text(row, R.id.txt_address), text(map.getInfoWindowView(), R.id.loc));
    }

    /** Overspeed asks api/reports/overspeed with duration and speed limit; trip summary asks api/reports/drives. */
    @Test
    public void eachReportTypeAsksItsReport() throws Exception {
        EventViewerActivity overspeed = open("overspeed");
        String today = LocalDate.now().toString();
        // The overspeed report adds duration=0 and speed_limit=0 to the same day range.
        waitForRequest("GET /api/reports/overspeed?device_id=1&start_date=" + today + "&start_time=00:00:00&end_date=" + today + "&end_time=23:59:59&duration=0&speed_limit=0");
        waitForRows(overspeed, 1);
        ListView list = overspeed.findViewById(R.id.list);
        assertEquals("72 km/h", text(list.getAdapter().getView(0, null, list), R.id.txt_top_speed));

        // A second activity is opened in the same test, and the trip summary type maps to the
        // drives report.
        EventViewerActivity trips = open("trip summary");
        waitForRequest("GET /api/reports/drives?device_id=1&start_date=" + today + "&start_time=00:00:00&end_date=" + today + "&end_time=23:59:59&");
        waitForRows(trips, 2);
        list = trips.findViewById(R.id.list);
        assertEquals("15min 0s", text(list.getAdapter().getView(0, null, list), R.id.txt_duration));
    }

    /** The range dialog opens on the first tap; the picked range stays for a vehicle change; none found shows the message. */
    @Test
    public void pickedRangeIsKeptWhenTheVehicleChanges() throws Exception {
        EventViewerActivity activity = open("stoppage");
        waitForRows(activity, 3);
        // The first tap on the date bar opens the range dialog at once.
        activity.findViewById(R.id.linearDateSelect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.findViewById(R.id.txt_yesterday).performClick();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // The toolbar shows "MMM dd - MMM dd" in the device locale; a one-day range repeats the
        // same label on both sides.
        String label = yesterday.format(DateTimeFormatter.ofPattern("MMM dd", Locale.getDefault()));
        assertEquals(label + " - " + label, text(activity, R.id.txt_toolbar_date));
        // Yesterday's stoppages number 2 against today's 3, which confirms the list reloaded for
        // the new range.
        waitForRows(activity, 2);

        activity.findViewById(R.id.linearLayoutForDropdown).performClick();
        assertTrue(activity.vehiclePopup.isShowing());
        // Row 2 of the popup is the third vehicle, id 3.
        tapRow((ListView) activity.vehiclePopup.getContentView(), 2);
        assertEquals("Pulsar 150", text(activity, R.id.txt_vehicle_name));
        // The new request keeps yesterday as both start and end date, so the vehicle change did
        // not reset the range.
        waitForRequest("GET /api/reports/stoppage?device_id=3&start_date=" + yesterday + "&start_time=00:00:00&end_date=" + yesterday + "&");
        // An empty result hides the list and shows the not-found panel. Its message names the
        // report type and the vehicle.
        waitUntil(() -> activity.findViewById(R.id.linearNotFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
        assertEquals("No stoppage found for Pulsar 150 in the selected period", text(activity, R.id.txt_message));
    }
}
