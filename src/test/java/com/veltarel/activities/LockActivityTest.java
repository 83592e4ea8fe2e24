/*
 * Drives LockActivity's engine switch through the password dialog it raises, and checks what
 * reaches the server and where the switch ends up. Each flip opens a dialog; answer fills
 * txt_password and presses txt_ok, after which the app authenticates again and then reports the
 * fuel command in a toast. Seeded vehicles 1, 2 and 3 cover a command that succeeds, 'Command not
 * sent', and a command the server refuses.
 */
package com.veltarel.activities;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.veltarel.AppTestSupport;
import com.veltarel.api.ApiClient;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;

public class LockActivityTest extends AppTestSupport {

    /** Opened from the tracking screen's lock button with the vehicle. */
    private LockActivity open(int id) {
        loginAs("demo");
        // LockActivity reads its vehicle from the device extra.
        Intent intent = new Intent(context, LockActivity.class).putExtra("device", vehicle(id));
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    private void answer(String password) {
        // Takes whichever dialog was shown last, so it must be called right after the switch flip
        // that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txt_password)).setText(password);
        dialog.findViewById(R.id.txt_ok).performClick();
    }

    @Test
    public void switchReauthenticatesThenCutsAndRestoresFuel() {
        LockActivity a = open(1);
        Switch engine = a.findViewById(R.id.engine_access_switch);
        assertFalse(engine.isChecked());
        engine.setChecked(true);
        answer("demo123");
        waitForToast("Command fuel_off sent to Swift Dzire");
        // The typed password is checked by a fresh POST to /api/authenticate using the logged-in
        // user's email, before any command is sent.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /api/authenticate") && r.contains("email=demo&password=demo123")));
        // blocked 1 on the seeded vehicle shows that fuel_off took effect; fuel_on below sets it
        // back to 0.
        assertEquals(1, seededVehicle(1).get("blocked").getAsInt());

        engine.setChecked(false);
        answer("demo123");
        waitForToast("Command fuel_on sent to Swift Dzire");
        assertEquals(0, seededVehicle(1).get("blocked").getAsInt());
    }

    @Test
    public void wrongPasswordSendsNoCommandAndRestoresTheSwitchAsCancelAndBackDo() {
        LockActivity a = open(1);
        Switch engine = a.findViewById(R.id.engine_access_switch);
        engine.setChecked(true);
        answer("wrong");
        waitForToast("Invalid username or password");
        assertFalse(engine.isChecked());
        // No commands are recorded for vehicle 1, so a failed re-authentication stops before any
        // command request.
        assertEquals(0, seededVehicle(1).getAsJsonArray("commands").size());

        engine.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel).performClick();
        assertFalse(engine.isChecked());

        engine.setChecked(true);
        // cancel() takes the dialog's cancel path, the one back uses, rather than the txt_cancel
        // button; the test waits for the switch to clear instead of checking at once.
        ShadowDialog.getLatestDialog().cancel();
        waitUntil(() -> !engine.isChecked());
    }

    @Test
    public void vehicleWithoutSimSaysCommandNotSent() {
        LockActivity a = open(2);
        Switch engine = a.findViewById(R.id.engine_access_switch);
        engine.setChecked(true);
        answer("demo123");
        waitForToast("Command not sent");
        // Vehicle 2 gets 'Command not sent' with no POST /api/command at all, so the app decides
        // this without asking the server.
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("POST /api/command")));
        assertFalse(engine.isChecked());
    }

    /** A command the server refuses, or no connection at all, is said and the switch goes back. */
    @Test
    public void refusedCommandOrNoConnectionRestoresTheSwitch() throws IOException {
        LockActivity a = open(3);
        Switch engine = a.findViewById(R.id.engine_access_switch);
        engine.setChecked(true);
        answer("demo123");
        waitForToast("Command fuel_off is not supported by Pulsar 150");
        assertFalse(engine.isChecked());

        // Binds a free port and closes it straight away, so the new base url points at a port
        // nothing listens on and the next request cannot connect; 'Something went wrong.' is the
        // toast for that failure.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiClient.changeBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        engine.setChecked(true);
        answer("demo123");
        waitForToast("Something went wrong.");
        assertFalse(engine.isChecked());
    }
}
