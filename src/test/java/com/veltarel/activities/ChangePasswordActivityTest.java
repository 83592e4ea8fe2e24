/*
 * Walks the change-password form from all fields empty to a successful change. It checks that
 * validation stops at the first empty field, in order, and that only complete, matching input
 * reaches the server. It then reads the stored password and counts the POSTs. The wrong-current
 * attempt and the successful one make two; the local errors send none.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Field errors, the mismatch message, a wrong current password's message, and on success the server's message and the screen closes. */
public class ChangePasswordActivityTest extends AppTestSupport {

    @Test
    public void fieldErrorsMismatchThenChangeCloses() {
        loginAs("demo");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The title shows the logged-in account's name, here the demo seed's.
        assertEquals("Demo Fleet", text(screen, R.id.title));
        TextView current = screen.findViewById(R.id.txt_current_password);
        TextView fresh = screen.findViewById(R.id.txt_new_password);
        TextView verify = screen.findViewById(R.id.txt_verify_password);
        TextView submit = screen.findViewById(R.id.txt_change_password);

        submit.performClick();
        assertEquals("Enter Current Password", current.getError().toString());
        current.setText("demo123");
        submit.performClick();
        // Filling a field clears its error, and validation moves on to the next field.
        assertNull(current.getError());
        assertEquals("Enter New Password", fresh.getError().toString());
        fresh.setText("secret99");
        submit.performClick();
        assertEquals("Enter Verify Password", verify.getError().toString());
        verify.setText("secret98");
        submit.performClick();
        assertNull(verify.getError());
        // A mismatch is reported by toast, not as a field error, and sends nothing.
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());

        verify.setText("secret99");
        current.setText("demo124");
        submit.performClick();
        // The server refuses the wrong current password, and the screen stays open for another
        // try.
        waitForToast("Current password is incorrect");
        assertFalse(screen.isFinishing());

        current.setText("demo123");
        submit.performClick();
        waitUntil(screen::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // Index 0 of the seed accounts array is the demo account.
        assertEquals("secret99", server.state().getAsJsonArray("accounts").get(0).getAsJsonObject().get("password").getAsString());
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("POST /api/password/change")).count());
    }
}
