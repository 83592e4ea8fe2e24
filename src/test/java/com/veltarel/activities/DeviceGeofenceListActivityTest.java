/*
 * Checks the per-vehicle geofence list against the server's geofences array. Each entry is keyed
 * by device_id and point_of_interest_id, with in and out flags stored as 0 or 1. One test flips a
 * switch and reads the stored flags. One swaps two view holders' bindings to show that a reused
 * row acts for the place it now shows. One switches vehicles to check the order and an emptied
 * place list.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Vehicle geofence alerts: DeviceGeofenceListActivity as PointOfInterestActivity's fab_car_poi opens it. */
public class DeviceGeofenceListActivityTest extends AppTestSupport {

    private DeviceGeofenceListActivity activity;
    private RecyclerView list;

    private void open() {
        loginAs("demo");
        activity = Robolectric.buildActivity(DeviceGeofenceListActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // Equal counts mean every item has a laid-out holder, so row() can look one up by
        // position.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a position with no holder, and the
        // caller then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private JsonObject geofence(int device, int poi) {
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("geofences")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("device_id").getAsInt() == device && g.get("point_of_interest_id").getAsInt() == poi) return g;
        }
        // null means the server has no alert record for that vehicle and place.
        return null;
    }

    @Test
    public void aSwitchStoresTheVehiclesAlertForThePlace() {
        open();
        assertEquals("Swift Dzire", text(activity, R.id.txt_vehicle_name));
        assertEquals("Head Office", text(row(0), R.id.txt_poi_name));
        assertTrue(((Switch) row(0).findViewById(R.id.switch_in_geo)).isChecked());
        assertTrue(((Switch) row(0).findViewById(R.id.switch_out_geo)).isChecked());
        assertEquals("North Warehouse", text(row(1), R.id.txt_poi_name));
        assertEquals("Yard", text(row(1), R.id.txt_poi_type));

        ((Switch) row(1).findViewById(R.id.switch_out_geo)).setChecked(true);
        // Turning on North Warehouse's out switch posts for vehicle 1 and place 2. The stored in
        // flag stays 0 and out becomes 1.
        waitForToast("Geofence alerts for North Warehouse updated on Swift Dzire");
        assertEquals(0, geofence(1, 2).get("in").getAsInt());
        assertEquals(1, geofence(1, 2).get("out").getAsInt());
    }

    @Test
    public void aRecycledRowShowsAndChangesOnlyItsOwnPlace() {
        open();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0), second = list.findViewHolderForAdapterPosition(1);
        // Swapping bindings makes the first holder show North Warehouse, with both switches off. A
        // listener left from its old binding would act on Head Office instead.
        list.getAdapter().bindViewHolder(second, 0);
        list.getAdapter().bindViewHolder(first, 1);
        Switch out = first.itemView.findViewById(R.id.switch_out_geo);
        assertFalse(((Switch) first.itemView.findViewById(R.id.switch_in_geo)).isChecked());
        assertFalse(out.isChecked());

        out.setChecked(true);
        waitForToast("Geofence alerts for North Warehouse updated on Swift Dzire");
        assertEquals(0, geofence(1, 2).get("in").getAsInt());
        // Exactly one POST: rebinding the holders must not fire the switches' listeners.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /api/geofence")).count());
    }

    @Test
    public void placesWithAnAlertComeFirstForThePickedVehicle() {
        open();

        activity.findViewById(R.id.linearLayoutForDropdown).performClick();
        ListView vehicles = (ListView) activity.vehicleDropdown.getContentView();
        // The row view is taken from the adapter, as tapRow does, rather than from laid-out
        // children.
        vehicles.performItemClick(vehicles.getAdapter().getView(1, null, vehicles), 1, 1);
        waitForRequest("GET /api/pois?device_id=2");
        assertEquals("Tata Ace", text(activity, R.id.txt_vehicle_name));
        // For Tata Ace, North Warehouse has an alert and so comes before Head Office.
        waitUntil(() -> list.getChildCount() == 2 && "North Warehouse".equals(text(row(0), R.id.txt_poi_name)));
        assertTrue(((Switch) row(0).findViewById(R.id.switch_in_geo)).isChecked());
        assertFalse(((Switch) row(0).findViewById(R.id.switch_out_geo)).isChecked());
        assertEquals("Head Office", text(row(1), R.id.txt_poi_name));

        // the places are gone (deleted elsewhere): the next vehicle shows none of the rows before
        server.state().add("pois", new com.google.gson.JsonArray());
        activity.findViewById(R.id.linearLayoutForDropdown).performClick();
        vehicles.performItemClick(vehicles.getAdapter().getView(2, null, vehicles), 2, 2);
        assertEquals("Pulsar 150", text(activity, R.id.txt_vehicle_name));
        waitForRequest("GET /api/pois?device_id=3");
        // Zero children: no row from Tata Ace's list is left on screen.
        waitUntil(() -> list.getChildCount() == 0);
    }
}
