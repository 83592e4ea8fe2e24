/*
 * Opens MapActivity three ways and checks what it shows: from an alert row that has a position,
 * from a Message without one, and with no message at all. For a positioned message the screen asks
 * the server to reverse-geocode the coordinates, places one marker and centres the camera there,
 * formats the timestamp, and builds share and directions intents from the same data. Without
 * coordinates the server's validation error appears as a toast and no marker is drawn; without a
 * message the share and navigation buttons start nothing.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;
import com.veltarel.AppTestSupport;
import com.veltarel.dashboard.AlertFragment;
import com.veltarel.model.Message;
import com.veltarel.util.AppUtils;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A notification row opens the message on a map. */
public class MapActivityTest extends AppTestSupport {

    @Test
    public void rowOpensMarkerAddressTitleShareAndDirections() {
        loginAs("demo");
        // the newest row: an alert at 12:30 on the server's 24-hour clock
        server.state().getAsJsonArray("notifications").add(JsonParser.parseString(
                "{id: 30, type: 'overspeed', device_id: 1, description: 'Speed 80', timestamp: '2024-05-01 12:30:00', lat: '12.9850', lng: '77.6110'}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_alert).performClick();
        // The alerts fragment is found by its tag 'alerts' rather than by container id.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("alerts") != null);
        AlertFragment alerts = (AlertFragment) main.getSupportFragmentManager().findFragmentByTag("alerts");
        // Both the adapter data and laid-out rows are needed before a view holder exists for
        // position 0.
        waitUntil(() -> alerts.adapter.getItemCount() > 0 && alerts.recyclerView.getChildCount() > 0);
        alerts.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent opened = nextStarted(main);
        MapActivity screen = Robolectric.buildActivity(MapActivity.class, opened).setup().get();
        // The address arrives from the geocode answer, so it is read once it is non-empty and then
        // reused in the share text.
        waitUntil(() -> !text(screen, R.id.txt_address).isEmpty());
        String address = text(screen, R.id.txt_address);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/geocode/reverse?latitude=12.9850&longitude=77.6110")));
        assertEquals("overspeed", text(screen, R.id.title));
        // The status is the upper-cased type followed by two spaces, a bar and two spaces.
        assertEquals("OVERSPEED  |  ", text(screen, R.id.txt_device_status));
        // The time shows a two-digit day, short month name and two-digit year, then 12-hour time,
        // so 12:30:00 reads 12:30 PM and 18:05 in the next test reads 06:05 PM.
        assertEquals("01-May-24, 12:30 PM", text(screen, R.id.txt_time));
        GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(12.985, 77.611), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(12.985, 77.611), map.getCameraPosition().target);

        screen.findViewById(R.id.shareIV).performClick();
        Intent share = nextStarted(screen);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Vehicle Name - Swift Dzire\nLocation - " + address + "\nDate - 01-May-24, 12:30 PM"
                + "\nMap - http://maps.google.com/maps?q=loc:12.9850,77.6110", share.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.navigationIV).performClick();
        Intent directions = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions use the coordinates as doubles, without the trailing zeros kept in the share
        // link, and the intent is pinned to the Google Maps app package.
        assertEquals("http://maps.google.com/maps?f=d&daddr=12.985,77.611&dirflg=d&layer=t", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());

        screen.findViewById(R.id.backArrow).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void messageWithoutPositionHasNoMarkerAndTheServerSaysWhy() {
        loginAs("demo");
        // The id is a string here and there are no lat or lng fields.
        Message message = AppUtils.fromJson("{id: '31', type: 'sos', device_name: 'Tata Ace', description: 'SOS', timestamp: '2024-05-01 18:05:00'}", Message.class);
        MapActivity screen = Robolectric.buildActivity(MapActivity.class, new Intent(context, MapActivity.class).putExtra("message", message)).setup().get();
        // The toast carries the server's validation message, so a geocode request still goes out
        // without coordinates.
        waitForToast("Error: The latitude field is required.");
        assertEquals("01-May-24, 06:05 PM", text(screen, R.id.txt_time));
        assertTrue(((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().isEmpty());
        assertEquals("", text(screen, R.id.txt_address));
    }

    @Test
    public void withoutAMessageTheMapOpensEmptyAndItsButtonsDoNothing() {
        loginAs("demo");
        MapActivity screen = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertTrue(map.getMarkers().isEmpty());
        screen.findViewById(R.id.shareIV).performClick();
        screen.findViewById(R.id.navigationIV).performClick();
        // With no message neither button starts an activity.
        assertNull(nextStarted(screen));
    }
}
