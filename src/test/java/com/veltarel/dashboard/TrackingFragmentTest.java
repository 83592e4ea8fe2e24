/*
 * Exercises TrackingActivity for one vehicle: the sheet and marker fed by position and stats
 * polls, the GPS request that stops on pause and returns on resume, follow before any position,
 * the action buttons that call the server or build share, direction and search intents from the
 * vehicle's position, and the binding of recycled sensor rows. open waits for both first results,
 * and waitForMarkerAt moves looper time in 11 s steps so a glide can end before its position is
 * compared.
 */
package com.veltarel.dashboard;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.veltarel.AppTestSupport;
import com.veltarel.activities.LockActivity;
import com.veltarel.activities.ReachabilityActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class TrackingFragmentTest extends AppTestSupport {

    /** Opens vehicle 1 and waits for the first position and stats polls. */
    private TrackingActivity open() {
        TrackingActivity a = openTracking(1);
        // Both conditions are required, so callers see the name and the top speed filled; later
        // asserts such as the 72 km/h top speed rely on it.
        waitUntil(() -> text(a, R.id.txt_device).equals("Swift Dzire") && !text(a, R.id.txt_top_speed).isEmpty());
        return a;
    }

    /**
     * Each poll glides the marker for 10 s of looper time. The poll timer runs on real time, so on
     * a slow machine another glide may start meanwhile: the clock moves on until the last one ends.
     */
    private void waitForMarkerAt(TrackingActivity a, LatLng position) {
        waitUntil(() -> {
            // Eleven seconds covers one 10 s glide with a margin; the step repeats until the
            // marker sits exactly on the target, as LatLng.equals compares exact coordinates.
            advance(Duration.ofSeconds(11));
            return map(a).getMarkers().get(0).getPosition().equals(position);
        });
    }

    private static GoogleMap map(TrackingActivity a) {
        TrackingFragment f = (TrackingFragment) a.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        return ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void liveTrackingFillsTheSheetAndGoesOnAfterResume() {
        // Location permissions are granted before opening, so the activity can register its one
        // GPS request, counted through the LocationManager shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager gps = context.getSystemService(LocationManager.class);
        TrackingActivity a = open();
        assertEquals(1, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals("28", text(a, R.id.txt_device_speed));
        assertEquals("MG Road, Bengaluru", text(a, R.id.txt_device_address));
        assertEquals("72 km/h", text(a, R.id.txt_top_speed));
        String today = java.time.LocalDate.now().toString();
        // Unlike the home dashboard's date-only range, this stats request spans the local day with
        // times, 00:00:00 to 23:59:59.
        waitForRequest("GET /api/device/stats?device_id=1&from_date=" + today + " 00:00:00&to_date=" + today + " 23:59:59");
        assertEquals(10, ((RecyclerView) a.findViewById(R.id.sensor_recycler_view)).getAdapter().getItemCount());
        waitForMarkerAt(a, new LatLng(12.974, 77.597));

        // Pausing through the inherited tracking controller must take the GPS request away.
        tracking.pause();
        assertEquals(0, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size()); // GPS off while away
        // The vehicle moves while paused, so the new address and marker after resume prove polling
        // started again.
        seededVehicle(1).addProperty("latitude", "12.99");
        seededVehicle(1).addProperty("longitude", "77.617");
        seededVehicle(1).addProperty("address", "Outer Ring Road");
        tracking.resume();
        waitUntil(() -> text(a, R.id.txt_device_address).equals("Outer Ring Road"));
        // Resume registers exactly one GPS request, not a second next to an old one.
        assertEquals(1, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        waitForMarkerAt(a, new LatLng(12.99, 77.617));
    }

    /** Follow tapped before the first position has come: the position is then shown, followed. */
    @Test
    public void followBeforeTheFirstPosition() {
        TrackingActivity a = openTracking(1);
        // Follow is tapped straight after opening, before any position has arrived, and must be
        // selected at once.
        a.findViewById(R.id.fab_more).performClick();
        a.findViewById(R.id.fab_follow).performClick();
        assertTrue(a.findViewById(R.id.fab_follow).isSelected());
        waitUntil(() -> map(a).getMarkers().size() == 1);
    }

    @Test
    public void trackingActionsReachTheServerAndCarryThePosition() {
        TrackingActivity a = open();
        a.findViewById(R.id.fab_more).performClick();
        a.findViewById(R.id.fab_antitheft).performClick();
        waitForToast("Anti Theft Alert On");
        assertEquals(1, seededVehicle(1).get("defence").getAsInt());

        a.findViewById(R.id.fab_locate).performClick();
        waitForToast("Command locate sent to Swift Dzire");

        a.findViewById(R.id.fab_fine_address).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_address) != null);
        // The dialog's text must end with a distance in metres from the vehicle's reported
        // address.
        String fine = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_address);
        assertTrue(fine, fine.endsWith("m from MG Road, Bengaluru"));

        a.findViewById(R.id.fab_share_location).performClick();
        Intent share = nextStarted(a);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share, directions and the nearby search all build their text or URI from the vehicle's
        // position, 12.974,77.597, the point the marker reached.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("q=loc:12.974,77.597"));

        a.findViewById(R.id.fab_direction).performClick();
        assertTrue(nextStarted(a).getDataString().contains("daddr=12.974,77.597"));

        a.findViewById(R.id.fab_near_by).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listnearby)).performItemClick(1);
        assertTrue(nextStarted(a).getDataString().contains("q=Atm&sll=12.974,77.597"));

        a.findViewById(R.id.fab_destination).performClick();
        Intent destination = nextStarted(a);
        assertEquals(ReachabilityActivity.class.getName(), destination.getComponent().getClassName());
        assertEquals(1, ((Vehicle) destination.getParcelableExtra("device")).getId());
        a.findViewById(R.id.fab_lock).performClick();
        assertEquals(LockActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void aRecycledSensorRowShowsNoValueOfTheRowBefore() {
        TrackingActivity a = openTracking(3);
        RecyclerView strip = a.findViewById(R.id.sensor_recycler_view);
        // One holder bound first at position 9, then at 7, reproduces a RecyclerView reusing a row
        // for another sensor.
        RecyclerView.ViewHolder holder = strip.getAdapter().createViewHolder(strip, 0);
        strip.getAdapter().bindViewHolder(holder, 9);
        assertEquals("11.8", text(holder.itemView, R.id.txt_sensor_value));
        // Vehicle 3 has no door sensor, so the value must be cleared to an empty string, not left
        // at the 11.8 of the earlier binding.
        strip.getAdapter().bindViewHolder(holder, 7); // door: vehicle 3 has no such sensor
        assertEquals("Door", text(holder.itemView, R.id.txt_sensor_name));
        assertEquals("", text(holder.itemView, R.id.txt_sensor_value));
    }

    @Test
    public void stoppedVehiclesGetTheYellowCarIcon() {
        assertEquals(R.drawable.car_1_yellow, AppUtils.getCarIconResource(context, "stopped"));
    }
}
