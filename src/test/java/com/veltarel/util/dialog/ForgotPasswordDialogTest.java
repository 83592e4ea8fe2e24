/*
 * Tests the forgot-password dialog reached from LoginActivity's tv_forgot link, where send types
 * an address into txt_email and presses add_btn. A valid address closes the dialog, posts the
 * email and toasts the server's message. A blank one toasts locally, keeps the dialog open and
 * sends nothing. An unknown address toasts the server's error.
 */
package com.veltarel.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.veltarel.AppTestSupport;
import com.veltarel.activities.LoginActivity;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login's "forgot" link -> ForgotPasswordDialog -> api/password/forgot -> the server's message. */
public class ForgotPasswordDialogTest extends AppTestSupport {

    private Dialog openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot).performClick();
        // The link click shows the dialog, so the latest dialog is the one this test drives.
        return ShadowDialog.getLatestDialog();
    }

    private static void send(Dialog dialog, String email) {
        ((TextView) dialog.findViewById(R.id.txt_email)).setText(email);
        dialog.findViewById(R.id.add_btn).performClick();
    }

    @Test
    public void sendsTheEmailAndShowsTheAnswer() {
        Dialog dialog = openFromLogin();
        assertTrue(dialog.isShowing());
        send(dialog, "demo@veltarel.test");
        // The dialog closes as soon as the request is sent, before any answer, so the toast is
        // awaited afterwards.
        assertFalse(dialog.isShowing());
        waitForToast("A password reset link has been sent to demo@veltarel.test");
        assertTrue(server.requests().contains("POST /api/password/forgot email=demo@veltarel.test"));
    }

    @Test
    public void emptyEmailStaysOpenAndUnknownEmailShowsTheError() {
        Dialog dialog = openFromLogin();
        // Input made only of spaces counts as empty: it toasts at once and leaves the dialog open.
        send(dialog, "   ");
        assertEquals("Please Enter Email Address", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        send(dialog, "nobody@veltarel.test");
        waitForToast("We can't find a user with that e-mail address.");
        // Only one forgot request went out, the one for the unknown address, which shows the blank
        // input never reached the server.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /api/password/forgot")).count());
    }
}
