/*
 * Checks that the event list screen shows events handed to it through the static
 * EventViewerListActivity.events field. The test first fetches today's drives report for vehicle 1
 * through the app's own FleetService and stores the array there. It then starts the screen with
 * the vehicle and the type. A row tap must put one marker at the trip's start.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

public class EventViewerListActivityTest extends AppTestSupport {

    /** Started with a vehicle, a type and its events (trips here), it lists them; a tap marks the trip's start. */
    @Test
    public void handedEventsAreListedAndARowTapMarksTheMap() throws Exception {
        loginAs("demo");
        Vehicle vehicle = devices()[0];
        String today = LocalDate.now().toString();
        FleetService service = ApiClient.createService(FleetService.class);
        // A synchronous execute() on the test thread, sent with the same bearer header built from
        // the stored token.
        JsonObject trips = service.getReport("Bearer " + AppUtils.getApiToken(context), "drives", 1, today, "00:00:00", today, "23:59:59", "0", "1").execute().body();
        // Set before the activity is built, since the list is counted right after setup() without
        // any wait.
        EventViewerListActivity.events = trips.getAsJsonArray("drives");
        EventViewerListActivity activity = Robolectric.buildActivity(EventViewerListActivity.class,
                new Intent(context, EventViewerListActivity.class).putExtra("device", vehicle).putExtra("type", "trip summary")).setup().get();

        ListView list = activity.findViewById(R.id.list);
        // The two drives come straight from the handed array with no wait, so the screen does no
        // loading of its own here.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("14min 0s", text(row, R.id.txt_duration));
        assertEquals("72 km/h", text(list.getAdapter().getView(0, null, list), R.id.txt_top_speed));

        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Tapping row 1 marks where that trip started.
        tapRow(list, 1);
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(12.995, 77.618), map.getMarkers().get(0).getPosition());
        assertEquals("KA-01-AB-1234", text(map.getInfoWindowView(), R.id.title));
        // The info window's location must equal the row's start address text.
        assertEquals(text(row, R.id.start_address), text(map.getInfoWindowView(), R.id.loc));
    }
}
