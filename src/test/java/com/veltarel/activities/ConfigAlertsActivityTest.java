/*
 * Drives ConfigAlertsActivity for demo's vehicles against the server's alerts map, keyed by device
 * id as a string. The first test reads the rows, turns overspeed off, then on through the
 * threshold dialog, and checks both the posted body and the stored record. The second switches
 * vehicles from the dropdown. The third holds the server's lock so one answer is delayed while a
 * later load fails. Helpers count POSTs and GETs on api/settings/alerts in the request log to
 * prove what was or was not sent.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.api.ApiClient;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** A vehicle's alert settings as checkboxes; toggles and thresholds are stored. */
public class ConfigAlertsActivityTest extends AppTestSupport {

    /**
     * Each test sets this before the helpers run. row() reads the list from it.
     */
    private ConfigAlertsActivity screen;

    private View row(int position) {
        ListView list = screen.findViewById(R.id.list);
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible one. A row scrolled off gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private JsonObject alert(int deviceId, String type) {
        // Reads the server's live alert entries for one device. A missing type fails the test.
        for (com.google.gson.JsonElement a : server.state().getAsJsonObject("alerts").getAsJsonArray(String.valueOf(deviceId)))
            if (a.getAsJsonObject().get("type").getAsString().equals(type)) return a.getAsJsonObject();
        throw new AssertionError(type);
    }

    private long alertPosts() {
        return server.requests().stream().filter(r -> r.startsWith("POST /api/settings/alerts")).count();
    }

    private long alertReads() {
        return server.requests().stream().filter(r -> r.startsWith("GET /api/settings/alerts")).count();
    }

    @Test
    public void alertsShownToggleStoredThresholdAsked() {
        loginAs("demo");
        screen = Robolectric.buildActivity(ConfigAlertsActivity.class, new Intent(context, ConfigAlertsActivity.class)).setup().get();
        // More than three children means rows up to towing at position 3 are laid out.
        waitUntil(() -> screen.alertsAdapter != null && ((ListView) screen.findViewById(R.id.list)).getChildCount() > 3);
        assertEquals("Swift Dzire", text(screen, R.id.txt_vehicle_name));
        // rows follow R.array.alerts_type: ignition, overspeed, idle, towing, ...
        assertEquals("Overspeed", text(row(1), R.id.txt_alert_type));
        assertEquals("60 km/h", text(row(1), R.id.txt_value));
        assertTrue(((CheckBox) row(1).findViewById(R.id.chck_alert_type)).isChecked());
        // Row 2 is idle, whose value is shown in minutes.
        assertEquals("10 Min", text(row(2), R.id.txt_value));
        assertFalse(((CheckBox) row(3).findViewById(R.id.chck_alert_type)).isChecked());

        // turning overspeed off sends its own row's value
        CheckBox overspeed = row(1).findViewById(R.id.chck_alert_type);
        overspeed.performClick();
        waitForToast("OVERSPEED Alert Off");
        // The posted body must carry the row's own shown value, 60 km/h, with is_active=0.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /api/settings/alerts")
                && r.contains("type=overspeed&value=60 km/h&is_active=0")));
        // The server stored the change, not just received it.
        assertFalse(alert(1, "overspeed").get("is_active").getAsBoolean());

        // turning it on asks a threshold first; cancel restores the box and sends nothing
        long posts = alertPosts();
        overspeed.performClick();
        // The latest dialog is the threshold dialog this click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Set Overspeed Threshold", ((TextView) dialog.findViewById(R.id.txt_heading)).getText().toString());
        assertEquals("km/h", ((TextView) dialog.findViewById(R.id.txt_unit)).getText().toString());
        dialog.findViewById(R.id.txt_cancel).performClick();
        // Cancel unticks the box again, since no threshold was set.
        assertFalse(overspeed.isChecked());
        assertFalse(dialog.isShowing());

        overspeed.performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Taken after the dialog opens and before saving, so only reloads caused by the save are
        // counted.
        long reads = alertReads();
        dialog.findViewById(R.id.txt_save).performClick();   // empty: the dialog stays, nothing is sent or reloaded
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.txt_value)).setText("75");
        dialog.findViewById(R.id.txt_save).performClick();
        waitForToast("OVERSPEED Alert On");
        // Exactly one more POST: the cancel and the empty save sent none.
        assertEquals(posts + 1, alertPosts());
        // The reload comes as its own request after the save, so it is awaited before the count is
        // checked.
        waitUntil(() -> alertReads() > reads);
        assertEquals(reads + 1, alertReads());
        assertTrue(alert(1, "overspeed").get("is_active").getAsBoolean());
        // The typed 75 is stored as the value, without the unit.
        assertEquals("75", alert(1, "overspeed").get("value").getAsString());
    }

    @Test
    public void anotherVehicleFromTheDropdown() {
        loginAs("demo");
        screen = Robolectric.buildActivity(ConfigAlertsActivity.class, new Intent(context, ConfigAlertsActivity.class)).setup().get();
        // Both fields start null and are filled by the screen's loads, so both are awaited before
        // any tap.
        waitUntil(() -> screen.vehicleDropdown != null && screen.alertsAdapter != null);
        screen.findViewById(R.id.linearLayoutForDropdown).performClick();
        assertTrue(screen.vehicleDropdown.isShowing());
        ListView vehicles = (ListView) screen.vehicleDropdown.getContentView();
        waitUntil(() -> vehicles.getChildCount() > 1);
        // Position 1 is the second vehicle, Tata Ace.
        vehicles.performItemClick(vehicles.getChildAt(1), 1, 1);
        assertEquals("Tata Ace", text(screen, R.id.txt_vehicle_name));
        // Also waits for overspeed to be unticked, because row 1 shows vehicle 1's ticked
        // overspeed until device 2's answer binds.
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /api/settings/alerts?device_id=2"))
                && !((CheckBox) row(1).findViewById(R.id.chck_alert_type)).isChecked());
        assertEquals("50 km/h", text(row(1), R.id.txt_value));
        assertTrue(((CheckBox) row(3).findViewById(R.id.chck_alert_type)).isChecked());
    }

    /** A load that fails empties the list with a message; a late answer for the vehicle picked before is dropped. */
    @Test
    public void failedOrLateAlertsAreNotBoundToThePickedVehicle() throws Exception {
        loginAs("demo");
        screen = Robolectric.buildActivity(ConfigAlertsActivity.class, new Intent(context, ConfigAlertsActivity.class)).setup().get();
        waitUntil(() -> screen.vehicleDropdown != null && screen.alertsAdapter != null);
        ListView vehicles = (ListView) screen.vehicleDropdown.getContentView();
        synchronized (server) { // the stand-in answers nothing while the test holds it
            // While the lock is held, the device 2 request is sent but not answered. The base URL
            // then moves to a closed port, so the device 3 load fails at once.
            tapRow(vehicles, 1);
            waitForRequest("GET /api/settings/alerts?device_id=2");
            try (ServerSocket closed = new ServerSocket(0)) {
                ApiClient.changeBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
            }
            tapRow(vehicles, 2);
            // This toast comes from the device 3 load, which fails without reaching the server.
            waitForToast("Alerts could not be loaded");
        }
        // The base URL is restored before anything else is sent. The held device 2 answer goes out
        // once the lock is released.
        ApiClient.changeBaseUrl(BASE_URL);
        devices(); // answered after the late one
        // 300 ms of real time with the looper drained gives the late device 2 answer the chance to
        // reach the screen.
        long settled = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > settled);
        // Pulsar 150 stays picked and the list has no adapter, so neither the failure nor the late
        // answer bound rows.
        assertEquals("Pulsar 150", text(screen, R.id.txt_vehicle_name));
        assertNull(((ListView) screen.findViewById(R.id.list)).getAdapter());
    }
}
