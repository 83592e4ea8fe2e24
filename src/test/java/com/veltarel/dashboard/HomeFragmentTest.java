/*
 * Drives the home dashboard of MainActivity under Robolectric against the seeded test server: the
 * state counts on the summary tiles, the map markers and their icons, the vehicle sheet a marker
 * tap opens, the traffic and map-type toggles, stepping between vehicles after a refresh, and a
 * status tile that opens the filtered list. Each test edits the seeded vehicles before the
 * activity is built, so the first fetch already sees the change. openHome fills main, home and
 * map, and markerAt and sameIcon read map, so they need it first.
 */
package com.veltarel.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonElement;
import com.veltarel.AppTestSupport;
import com.veltarel.activities.MainActivity;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmap;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Summary counts; map, detail sheet and toggles; a status tile -> filtered list. */
public class HomeFragmentTest extends AppTestSupport {

    private MainActivity main;
    private HomeFragment home;
    private GoogleMap map;

    private void openHome() {
        loginAs("demo");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment may be attached after setup returns, so the cast below runs only once it is
        // there; the map fragment is its child.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        map = ((SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private void startHome() {
        openHome();
        waitUntil(() -> map.getMarkers().size() == 3);
    }

    private Marker markerAt(double latitude) {
        // Latitudes are compared with ==, so the argument must be the exact seeded value such as
        // 13.005; no match fails the test instead of returning null.
        for (Marker m : map.getMarkers()) if (m.getPosition().latitude == latitude) return m;
        throw new AssertionError("no marker at " + latitude);
    }

    private boolean sameIcon(Marker marker, String drawable) {
        // Icons are compared as ShadowBitmap.visualize descriptions against one built from the
        // given drawable with the same 30 and 60 arguments, so another drawable or size differs.
        return ShadowBitmap.visualize(marker.getIcon().getBitmap())
                .equals(ShadowBitmap.visualize(AppUtils.createMarkerIcon(context, drawable, 30, 60).getBitmap()));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    @Test
    public void summaryCountsGreetingAndUserName() {
        // Vehicle 3 goes into the yard before login, giving each tile a known count: one each for
        // in-yard, moving and stopped, none offline.
        seededVehicle(3).addProperty("state", "in_yard");
        loginAs("demo");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> "1".equals(text(main, R.id.txt_inyard_device)));
        // Only the in-yard tile is waited for, so the other tiles must be set no later than it.
        assertEquals("1", text(main, R.id.txt_moving_device));
        assertEquals("1", text(main, R.id.txt_stopped_device));
        assertEquals("0", text(main, R.id.txt_offline_device));
        assertEquals(AppUtils.getGreetingForTime(), text(main, R.id.txt_message));
        assertEquals("Demo Fleet", text(main, R.id.txt_name));
    }

    @Test
    public void markersSelectionSheetAndToggles() {
        // A blank icon_file on vehicle 3 means its marker must fall back to the icon of its state.
        seededVehicle(3).addProperty("icon_file", "");
        startHome();
        Marker truck = markerAt(13.005);
        assertEquals(77.612, truck.getPosition().longitude, 1e-9);
        assertEquals(160f, truck.getRotation(), 0f);
        assertTrue(sameIcon(truck, "truck_1_green"));
        assertFalse(sameIcon(truck, "car_1_red"));
        // no icon_file: the icon of the state (offline -> red)
        assertTrue(sameIcon(markerAt(12.935), "car_1_red"));

        map.clickMarker(truck);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgCloseMap).getVisibility());
        assertEquals("Tata Ace", text(main, R.id.txt_device));
        assertEquals("Hebbal Flyover, Bengaluru", text(main, R.id.txt_device_address));
        assertEquals("Stopped", text(main, R.id.txt_device_status));
        assertEquals("km/h", text(main, R.id.txt_unit_of_speed));
        assertEquals(10, ((RecyclerView) main.findViewById(R.id.sensor_recycler_view)).getAdapter().getItemCount());
        // The top speed is waited for on its own, as it may fill in later than the rest of the
        // sheet.
        waitUntil(() -> "45 km/h".equals(text(main, R.id.txt_top_speed)));
        advance(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(main.findViewById(R.id.vehicleinfoCard)).getState());
        // LocalDate.toString gives yyyy-MM-dd, and from_date and to_date are that same date with
        // no time part.
        String today = LocalDate.now().toString();
        assertTrue(server.requests().contains("GET /api/device/stats?device_id=2&from_date=" + today + "&to_date=" + today));

        click(R.id.image_traffic);
        assertTrue(map.isTrafficEnabled());
        click(R.id.img_map_switch);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        click(R.id.img_map_switch);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        click(R.id.imgCloseMap);
        assertEquals(View.GONE, main.findViewById(R.id.imgCloseMap).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearToStat).getVisibility());
    }

    @Test
    public void arrowsStepThroughEachVehicleOnceAfterRefresh() {
        startHome();
        // a refresh in which vehicle 3 has lost its position and vehicle 1 moved
        seededVehicle(3).addProperty("latitude", "");
        // The first marker is expected to be vehicle 1's, so seeing 12.98 there proves the refresh
        // was drawn.
        seededVehicle(1).addProperty("latitude", "12.98");
        click(R.id.img_dashboard_refresh);
        waitUntil(() -> map.getMarkers().get(0).getPosition().latitude == 12.98);

        List<String> shown = new ArrayList<>();
        click(R.id.img_dashboard_target);
        shown.add(text(main, R.id.txt_device));
        for (int i = 0; i < 4; i++) {
            // Each right tap waits for home.animationReady, so the arrow is pressed only after the
            // previous move has finished.
            waitUntil(() -> home.animationReady);
            click(R.id.device_right);
            shown.add(text(main, R.id.txt_device));
        }
        // Five names in a cycle of three: each vehicle appears once before the order wraps, none
        // repeated or skipped after the refresh.
        assertEquals(List.of("Tata Ace", "Pulsar 150", "Swift Dzire", "Tata Ace", "Pulsar 150"), shown);
    }

    /** Vehicles without a position yet, and an arrow tapped while none is on the map, must not stop later refreshes from drawing them. */
    @Test
    public void arrowBeforeTheVehiclesHaveAPositionLeavesRefreshWorking() {
        // The original latitudes are kept as JsonElements and blanked, so the first fetch returns
        // vehicles without a position.
        List<JsonElement> latitudes = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            latitudes.add(seededVehicle(id).get("latitude"));
            seededVehicle(id).addProperty("latitude", "");
        }
        openHome();
        waitForRequest("GET /api/devices");
        click(R.id.device_right);

        // Putting the saved elements back restores the exact seeded values; the refresh must then
        // draw all three markers.
        for (int id = 1; id <= 3; id++) seededVehicle(id).add("latitude", latitudes.get(id - 1));
        click(R.id.img_dashboard_refresh);
        waitUntil(() -> map.getMarkers().size() == 3);
    }

    @Test
    public void statusTileOpensListFilteredByThatState() {
        startHome();
        click(R.id.reltvStopped);
        // The stopped tile must switch to a list holding only the stopped vehicle, with a back
        // arrow that returns home.
        waitUntil(() -> VehicleListFragmentTest.cards(main).equals(List.of("Tata Ace")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.backArrow).getVisibility());

        click(R.id.backArrow);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);
    }
}
