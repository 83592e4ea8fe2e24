/*
 * Tests the service reminder form in add mode for vehicle 1. open builds it and lets the spinners
 * settle; type and pick change fields, and next reads the next-service field, which is worked out
 * again whenever the last service, interval or unit changes. Time intervals step forward from a
 * date and odometer intervals add to a reading. Saving posts the service and closes the screen;
 * empty fields are refused, one message at a time, and no request is sent.
 */
package com.veltarel.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ServiceSaveAndUpdateActivityTest extends AppTestSupport {

    private ServiceSaveAndUpdateActivity a;

    /** Opened as the service list's add button opens it: vehicle 1, no service. */
    private void open() {
        loginAs("demo");
        a = Robolectric.buildActivity(ServiceSaveAndUpdateActivity.class, new Intent(context, ServiceSaveAndUpdateActivity.class).putExtra("device", vehicle(1))).setup().get();
        advance(Duration.ofMillis(100)); // the spinners report their first selection once laid out
    }

    private void type(int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private void pick(int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Selection callbacks are posted, so time is moved on before next() reads the value worked
        // out again.
        advance(Duration.ofMillis(100));
    }

    private String next() {
        return text(a, R.id.txt_next_service);
    }

    @Test
    public void newTimeReminderComputesNextServiceAndIsAdded() {
        open();
        type(R.id.txt_last_service, "2024-01-31");
        // With the default interval of 1 and the first unit, one day is added.
        assertEquals("2024-02-01", next()); // 1 day
        pick(R.id.interval_unit_spinner, 1);
        assertEquals("2024-02-29", next()); // 1 month, clamped to the month's end
        pick(R.id.interval_unit_spinner, 2);
        // Unit index 2 steps whole years, so the day stays the same one year on.
        assertEquals("2025-01-31", next());
        type(R.id.txt_interval, "3");
        pick(R.id.interval_unit_spinner, 1);
        // Three months on from the 31st lands on the 30th, because the target month is shorter.
        assertEquals("2024-04-30", next());
        type(R.id.txt_service_name, "Brake pads");
        a.findViewById(R.id.btnsave).performClick();
        // The screen is already finishing before the success toast is waited for.
        assertTrue(a.isFinishing());
        waitForToast("Service added successfully");
        // Index 3 is the fourth service, the one added after the three seeded ones.
        JsonObject added = server.state().getAsJsonArray("services").get(3).getAsJsonObject();
        assertEquals("Brake pads", added.get("name").getAsString());
        assertEquals("months", added.get("interval_unit").getAsString());
        assertEquals("time", added.get("interval_type").getAsString());
        assertEquals(3, added.get("interval").getAsInt());
        // 10 was never typed: it is the remind field's value for time intervals, whereas switching
        // to odometer sets it to 100.
        assertEquals(10, added.get("trigger_margin").getAsInt());
        assertEquals("2024-01-31", added.get("last_service_at").getAsString());
    }

    @Test
    public void odometerIntervalAddsToTheLastReading() {
        open();
        pick(R.id.interval_type_spinner, 1);
        // Switching to odometer clears the last-service field.
        assertEquals("", text(a, R.id.txt_last_service));
        assertEquals("100", text(a, R.id.txt_remind));
        type(R.id.txt_last_service, "20000");
        type(R.id.txt_interval, "5000");
        // 20000 plus the interval of 5000 gives 25000.
        assertEquals("25000", next());
    }

    @Test
    public void missingFieldsAreRefusedWithAToast() {
        open();
        // A cleared field stays empty, so each new message must come from a check that runs
        // earlier: last service is checked before interval, and interval before remind.
        type(R.id.txt_remind, "");
        a.findViewById(R.id.btnsave).performClick();
        waitForToast("Please enter remind me");
        type(R.id.txt_interval, "");
        a.findViewById(R.id.btnsave).performClick();
        waitForToast("Please enter interval");
        type(R.id.txt_last_service, "");
        a.findViewById(R.id.btnsave).performClick();
        waitForToast("Please enter last service");
        assertFalse(a.isFinishing());
        // None of the refused saves reached the services endpoint.
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("POST /api/device/services")));
    }
}
