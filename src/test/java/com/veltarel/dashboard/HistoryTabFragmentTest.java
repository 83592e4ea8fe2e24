/*
 * Tests the history tab of the tracking screen: a HistoryTabFragment whose child fragments are a
 * HistoryFragment with the route map and a HistorySummaryFragment with the stop and drive list.
 * The helpers open vehicle 1, select the History tab, look up the child fragments afresh each
 * time, and pick a date range in the date dialog by the id of its option. A range counts as loaded
 * once the vehicle marker exists and the summary list has an adapter. The tests cover the drawn
 * route and markers, playback timing, the summary rows for a range, an answer that arrives after
 * the tab is rebuilt, and picking after the activity is recreated.
 */
package com.veltarel.dashboard;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.veltarel.AppTestSupport;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Locale;

public class HistoryTabFragmentTest extends AppTestSupport {

    /**
     * Both are reassigned whenever the tab or the activity is rebuilt, because the helpers reach
     * the children through tab.
     */
    private TrackingActivity a;
    private HistoryTabFragment tab;

    /** Vehicle 1's history tab: today's route as it first loads (id 0), or the range id picked once the pages are up. */
    private HistoryFragment open(int id) {
        a = openTracking(1);
        openTab();
        if (id != 0) pick(id);
        // With id 0 no range is picked, and the wait is for the first load.
        waitUntil(() -> history().vehicleMarker != null && summary().getAdapter() != null);
        return history();
    }

    /** The History tab of the open vehicle, once its pages are up. */
    private void openTab() {
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_history);
        advance(Duration.ofMillis(100));
        tab = (HistoryTabFragment) a.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // The map must be ready as well as the fragments, since the tests read markers and
        // polylines from it.
        waitUntil(() -> history() != null && map(history()) != null && summary() != null);
    }

    private void pick(int id) {
        a.findViewById(R.id.linearDateSelect).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private HistoryFragment history() {
        // Searched on every call, so it finds a newly created child after the tab is rebuilt, and
        // returns null before the child exists.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) if (f instanceof HistoryFragment) return (HistoryFragment) f;
        return null;
    }

    private RecyclerView summary() {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) if (f instanceof HistorySummaryFragment) return ((HistorySummaryFragment) f).eventsRecycler;
        return null;
    }

    private static GoogleMap map(HistoryFragment h) {
        return ((SupportMapFragment) h.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void routeStopsAndStopAddressAreShown() {
        HistoryFragment h = open(0);
        GoogleMap map = map(h);
        assertEquals(12, map.getPolylines().get(0).getPoints().size()); // moving points and stops, not idle points
        assertEquals(5, map.getMarkers().size()); // start, end, vehicle, two stops
        // Marker 0 is the start of the route and marker 1 is its end.
        assertEquals(new LatLng(12.9716, 77.5946), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(12.974, 77.597), map.getMarkers().get(1).getPosition());
        // The stop is found by the time at the end of its marker title.
        Marker stop = map.getMarkers().stream().filter(m -> m.getTitle().endsWith("08:27:00")).findFirst().get();
        map.clickMarker(stop);
        // The address fills in after the info window first shows, so the test waits for it.
        waitUntil(() -> map.getInfoWindowView() != null && text(map.getInfoWindowView(), R.id.txt_marker_address).startsWith("North Warehouse"));
        // A stop of exactly 33 minutes is shown as 33min 0s.
        assertEquals("33min 0s", text(map.getInfoWindowView(), R.id.txt_marker_duration));
        assertEquals("72 km/h", text(h.getView(), R.id.txt_top_speed));
    }

    @Test
    public void playPauseSpeedAndSeekMoveTheVehicle() {
        HistoryFragment h = open(R.id.txt_today);
        View play = h.getView().findViewById(R.id.img_play);
        SeekBar seek = h.getView().findViewById(R.id.seekBarRouteMapperSpeed);
        // The seek bar's max is 12, one step for each point of the route.
        assertEquals(12, seek.getMax());
        play.performClick();
        // Play moves one step at once, so progress is already 1 before any time passes.
        assertEquals(1, seek.getProgress());
        advance(Duration.ofMillis(500));
        play.performClick(); // pause and resume within a segment: it goes on, no second one starts
        play.performClick();
        advance(Duration.ofMillis(600));
        // 500 ms plus 600 ms only finish the segment if the pause and resume left it running,
        // which brings progress to 2.
        assertEquals(2, seek.getProgress());

        View speed = h.getView().findViewById(R.id.linearSpeed);
        // Each press moves the speed on through 1x, 2x, 4x, 6x and back to 1x. It starts at 1x, so
        // the first press shows 2x.
        for (String label : new String[]{"2x", "4x", "6x", "1x", "2x"}) {
            speed.performClick();
            assertEquals(label, text(h.getView(), R.id.txt_history_speed));
        }
        play.performClick(); // pause: the segment under way ends, no new one starts
        assertEquals("Resume", play.getTag());
        // Five seconds pass with no progress while playback is paused.
        advance(Duration.ofSeconds(5));
        assertEquals(2, seek.getProgress());
        assertEquals(12.98, h.vehicleMarker.getPosition().latitude, 1e-3);

        // Seeking moves the marker to point 10 at once and shows that point's speed, 0.
        seek.setProgress(10);
        assertEquals(new LatLng(12.972, 77.595), h.vehicleMarker.getPosition());
        assertEquals("0", text(h.getView(), R.id.txt_speed));
        play.performClick(); // resume from the sought point: one segment is left
        assertEquals(11, seek.getProgress());
        advance(Duration.ofSeconds(2));
        // Two more seconds leave progress at 11, while the marker finishes at the last longitude,
        // 77.597.
        assertEquals(11, seek.getProgress());
        assertEquals(77.597, h.vehicleMarker.getPosition().longitude, 1e-3);
    }

    @Test
    public void summaryListsStopAndDriveRowsOfTheChosenRange() {
        for (JsonElement fix : server.state().getAsJsonObject("routes").getAsJsonArray("1")) { // yesterday's 17:xx moved to noon
            // Element 0 of each fix is its timestamp string, and only its hour text is changed.
            fix.getAsJsonArray().set(0, new JsonPrimitive(fix.getAsJsonArray().get(0).getAsString().replace(" 17:", " 12:")));
        }
        open(R.id.txt_yesterday);
        String yesterday = LocalDate.now().minusDays(1).toString();
        // A one-day range runs from 00:00:00 to 23:59:59 of that day.
        waitForRequest("GET /api/history?device_id=1&from_date=" + yesterday + " 00:00:00&to_date=" + yesterday + " 23:59:59");
        // The toolbar shows the range as start - end, which is the same day twice here.
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("MMM dd - MMM dd", Locale.getDefault())), text(a, R.id.txt_toolbar_date));
        waitUntil(() -> summary().getAdapter().getItemCount() == 3);
        assertEquals("Stop", text(row(summary(), 0), R.id.txt_event));
        // The stop lasts five minutes, so the drive after it starts at 12:05.
        assertEquals("5min 0s", text(row(summary(), 0), R.id.txt_dt_tracker));
        assertTrue(text(row(summary(), 0), R.id.txt_event_start_time).endsWith(" 12:00:00 PM"));
        assertEquals("Drive", text(row(summary(), 1), R.id.txt_event));
        assertTrue(text(row(summary(), 1), R.id.txt_event_start_time).endsWith(" 12:05:00 PM"));
        assertEquals(4, map(history()).getMarkers().size());
    }

    /** A range asked for just before History is left and opened again is not drawn in the new tab (its day has no route). */
    @Test
    public void anAnswerForTheTabLeftStaysOutOfTheNewOne() {
        String today = LocalDate.now().toString();
        // Today's fixes are removed so that today has no route at all.
        for (Iterator<JsonElement> i = server.state().getAsJsonObject("routes").getAsJsonArray("1").iterator(); i.hasNext(); )
            if (i.next().getAsJsonArray().get(0).getAsString().startsWith(today)) i.remove();
        a = openTracking(1);
        openTab();
        HistoryFragment left = history();
        pick(R.id.txt_yesterday);
        BottomNavigationView bar = a.findViewById(R.id.navigation);
        bar.setSelectedItemId(R.id.navigation_analytics);
        // The transactions run at once, so the tab is left and rebuilt before the yesterday answer
        // comes back.
        a.getSupportFragmentManager().executePendingTransactions();
        bar.setSelectedItemId(R.id.navigation_history);
        a.getSupportFragmentManager().executePendingTransactions();
        tab = (HistoryTabFragment) a.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Waits until the yesterday answer has been handled, whether it lands on the old fragment
        // or on the new one.
        waitUntil(() -> left.vehicleMarker != null || history() != null && history().vehicleMarker != null);
        waitUntil(() -> history() != null && map(history()) != null);
        advance(Duration.ofMillis(100));
        // The new tab's own load for today has no route, so a marker here could only have come
        // from the old request.
        assertNull(history().vehicleMarker);
    }

    /** After the screen is recreated (a configuration change), a picked range fills the pages shown. */
    @Test
    public void aRangePickedAfterRecreationIsShown() {
        open(0);
        // Recreating replaces the activity and its fragments, so a and tab are read again from the
        // new instance.
        tracking.recreate();
        a = tracking.get();
        tab = (HistoryTabFragment) a.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        waitUntil(() -> history() != null && map(history()) != null && summary() != null);
        pick(R.id.txt_yesterday);
        // Four markers show that yesterday's route was drawn in the new pages.
        waitUntil(() -> history().vehicleMarker != null && map(history()).getMarkers().size() == 4);
    }
}
