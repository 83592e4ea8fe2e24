/*
 * Drives the eagle view screen under Robolectric against the seeded demo server. open() logs in,
 * launches the activity with a plain intent and waits until the map holds three markers, one per
 * seeded vehicle. The tests then tap markers, arrows and toolbar buttons and read the card, the
 * sheet and the map. tap() waits on the activity's updatesEnabled flag before each click, so eagle
 * must be set first, either by open() or as the third test does. sheet() and sensorRows() read the
 * settled bottom sheet and the card's sensor strip.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The eagle view, opened by the toolbar's eagle (an intent without extras). */
public class EagleViewActivityTest extends AppTestSupport {

    /**
     * Set by open() or by the third test, and read by every helper.
     */
    private EagleViewActivity eagle;
    private GoogleMap map;

    private void open() {
        loginAs("demo");
        eagle = Robolectric.buildActivity(EagleViewActivity.class, new Intent(context, EagleViewActivity.class)).setup().get();
        map = ((SupportMapFragment) eagle.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The tests index markers 0 to 2, so they need all three on the map before any assertion.
        waitUntil(() -> map.getMarkers().size() == 3);
    }

    private String tap(int id) {
        // Clicks wait for updatesEnabled, so each arrow or button acts on a screen that has
        // finished its last update. Without this, quick successive taps could race the previous
        // camera move.
        waitUntil(() -> eagle.updatesEnabled);
        eagle.findViewById(id).performClick();
        // Returns the device name on the card, which is what the arrow tests compare.
        return text(eagle, R.id.txt_device);
    }

    private int sheet() {
        // Advancing one second lets the sheet finish moving, so the state read is a final one such
        // as expanded or collapsed.
        advance(Duration.ofSeconds(1));
        return BottomSheetBehavior.from(eagle.findViewById(R.id.vehicleinfoCard)).getState();
    }

    /** The sensor strip of the card, as "Name=value" per row. */
    private List<String> sensorRows() {
        RecyclerView strip = eagle.findViewById(R.id.sensor_recycler_view);
        RecyclerView.Adapter adapter = strip.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder instead of reading on-screen children.
            // Rows that are not laid out are still listed, always in adapter order.
            RecyclerView.ViewHolder row = adapter.createViewHolder(strip, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // An empty reading still yields "Name=", which is how the expected lists mark blank
            // sensors.
            rows.add(text(row.itemView, R.id.txt_sensor_name) + "=" + text(row.itemView, R.id.txt_sensor_value));
        }
        return rows;
    }

    @Test
    public void allVehiclesOnTheMapCardAndCycling() {
        open();
        assertEquals("Eagle View", text(eagle, R.id.title));
        // Index 1 is the second seeded vehicle; its latitude pins the marker order the later steps
        // rely on.
        Marker truck = map.getMarkers().get(1);
        assertEquals(13.005, truck.getPosition().latitude, 1e-9);
        // A marker click fills the info window, writes the address onto the card and expands the
        // sheet.
        map.clickMarker(truck);
        assertEquals("Tata Ace", text(map.getInfoWindowView(), R.id.txt_device));
        assertEquals("Hebbal Flyover, Bengaluru", text(eagle, R.id.txt_device_address));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());

        // The first right-arrow tap after a marker click keeps the clicked vehicle on the card,
        // with the same address.
        assertEquals("Tata Ace", tap(R.id.device_right));
        assertEquals("Hebbal Flyover, Bengaluru", text(eagle, R.id.txt_device_address));
        assertEquals(View.VISIBLE, eagle.findViewById(R.id.img_defence).getVisibility());
        assertEquals(List.of("Odometer=81230", "Ignition=Off", "Network=", "AC=Off", "Fuel=55", "Parking=On", "Temp=29",
                "Door=Opened ", "Charging=On", "Battery=12.1"), sensorRows());
        // Today's top speed arrives asynchronously, so the test waits for it before the next arrow
        // tap changes the vehicle.
        waitUntil(() -> "45 km/h".equals(text(eagle, R.id.txt_top_speed)));
        // Left steps backward in marker order: from vehicle 2 to vehicle 1, then it wraps to
        // vehicle 3.
        assertEquals("Swift Dzire", tap(R.id.device_left));
        waitUntil(() -> "72 km/h".equals(text(eagle, R.id.txt_top_speed)));
        assertEquals("Pulsar 150", tap(R.id.device_left));
        // today's figures arrive and open the sheet: wait for them before the target closes it
        waitUntil(() -> "0 km/h".equals(text(eagle, R.id.txt_top_speed)));
        // The badge shown for vehicle 2 is hidden for vehicle 3.
        assertEquals(View.GONE, eagle.findViewById(R.id.img_defence).getVisibility());
        // readings the vehicle doesn't have stay blank
        assertEquals(List.of("Odometer=15002", "Ignition=Off", "Network=", "AC=", "Fuel=4", "Parking=", "Temp=",
                "Door=", "Charging=", "Battery=11.8"), sensorRows());

        // target again: back to the overview of all vehicles
        tap(R.id.img_target);
        // No info window is left open once the view returns to all vehicles.
        assertNull(map.getInfoWindowView());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet());

        tap(R.id.image_traffic);
        assertTrue(map.isTrafficEnabled());
        tap(R.id.img_map_switch);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void arrowsStepThroughEachVehicleOnceAfterRefresh() {
        open();
        // Moves vehicle 1 and blanks vehicle 3's latitude in the server's seed, so the refresh
        // must redraw the markers.
        JsonObject first = seededVehicle(1);
        first.addProperty("latitude", "12.98");
        seededVehicle(3).addProperty("latitude", "");
        tap(R.id.img_refresh);
        // The refresh counts as applied only once marker 0 carries the new latitude.
        waitUntil(() -> map.getMarkers().get(0).getPosition().latitude == 12.98);

        List<String> shown = new ArrayList<>();
        // Five right taps cover one full cycle plus two more. All three vehicles, including the
        // one with no latitude, appear once before any repeats.
        for (int i = 0; i < 5; i++) shown.add(tap(R.id.device_right));
        assertEquals(List.of("Tata Ace", "Pulsar 150", "Swift Dzire", "Tata Ace", "Pulsar 150"), shown);

        // a refresh while the camera still moves sends nothing, so it leaves no progress dialog up
        eagle.findViewById(R.id.img_refresh).performClick();
        // The dialog is read only after the activity re-enables updates, so a late dialog cannot
        // slip past the check.
        waitUntil(() -> eagle.updatesEnabled);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buttonsWorkBeforeTheMapAndWhileNoVehicleHasAPosition() {
        loginAs("demo");
        // With every latitude blank, no vehicle has a position to place or to frame.
        for (int id = 1; id <= 3; id++) seededVehicle(id).addProperty("latitude", "");
        // Only create() runs here, so the map switch below is clicked before the map exists and
        // must not fail.
        ActivityController<EagleViewActivity> screen = Robolectric.buildActivity(EagleViewActivity.class).create();
        eagle = screen.get();
        eagle.findViewById(R.id.img_map_switch).performClick();
        screen.start().resume().visible();
        map = ((SupportMapFragment) eagle.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        waitForRequest("GET /api/devices");
        // The progress dialog shown for the device load must close even when no vehicle can be
        // placed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(R.id.img_target);

        // After the server's data is reset, the refresh must end with three markers, so the
        // blanked latitudes no longer apply.
        server.reset();
        tap(R.id.img_refresh);
        waitUntil(() -> map.getMarkers().size() == 3);
    }
}
