/*
 * Tests the vehicle edit page of the tracking screen. Blank name and odometer fields are refused
 * with a Required error on each, and valid values together with the second icon choice go out in
 * one POST to api/devices/1 and are stored on the server's copy of vehicle 1.
 */
package com.veltarel.dashboard;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.neo.R;

import org.junit.Test;

import java.time.Duration;

public class DeviceEditFragmentTest extends AppTestSupport {

    @Test
    public void nameOdometerAndIconAreSentAndEmptyFieldsRefused() {
        TrackingActivity a = openTracking(1);
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_more);
        advance(Duration.ofMillis(100));
        LinearLayout icons = a.findViewById(R.id.linerLayout);
        // The three icon choices are added to the row after loading, so a click made before then
        // would miss them.
        waitUntil(() -> icons.getChildCount() == 3);
        EditText name = a.findViewById(R.id.txt_name), odometer = a.findViewById(R.id.txt_odometer);
        assertEquals("Swift Dzire", name.getText().toString());

        // A name made only of a space counts as empty, so the input is trimmed before it is
        // checked.
        name.setText(" ");
        odometer.setText("");
        a.findViewById(R.id.btn_update).performClick();
        // Both errors appear after a single press, so every field is checked, not just the first
        // empty one.
        assertEquals("Required", name.getError().toString());
        assertEquals("Required", odometer.getError().toString());

        name.setText("Dzire VXI");
        odometer.setText("25000");
        icons.getChildAt(1).performClick();
        a.findViewById(R.id.btn_update).performClick();
        waitForToast("Device updated successfully");
        // Exactly one request means the refused first press sent nothing.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /api/devices/1")).count());
        JsonObject v = seededVehicle(1);
        assertEquals("Dzire VXI", v.get("name").getAsString());
        assertEquals("25000", v.get("odometer").getAsString());
        // Choosing icon child 1 stores this file name on the vehicle.
        assertEquals("truck_1_green.png", v.get("icon_file").getAsString());
    }
}
