/*
 * Covers application start and the login screen: the notification channels and Bugsnag client set
 * up at start, the launcher resolving to LoginActivity, the jump to MainActivity when a session is
 * saved, field checks and server errors, and the country spinner choosing the base url. launch
 * resolves the launcher intent through the package manager before building the activity; login
 * fills both fields and presses btn_login; pickCountry selects by adapter position and idles the
 * main looper so the spinner's selection listener runs.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.Spinner;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.veltarel.AppTestSupport;
import com.veltarel.VeltaRelApplication;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.stream.Collectors;

/** Start and log in: the launcher's login screen against the fleet API stand-in. */
public class LoginActivityTest extends AppTestSupport {

    private LoginActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Fails unless the first activity matching MAIN and LAUNCHER in this package is
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        return Robolectric.buildActivity(LoginActivity.class, main).setup().get();
    }

    private void login(LoginActivity login, String user, String password) {
        ((TextView) login.findViewById(R.id.tv_username)).setText(user);
        ((TextView) login.findViewById(R.id.tv_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private void pickCountry(LoginActivity login, String country) {
        Spinner spinner = login.findViewById(R.id.credentailsDeviceSpinner);
        // getPosition returns -1 for a country the adapter lacks; the unchecked cast assumes the
        // spinner holds an ArrayAdapter of strings.
        spinner.setSelection(((android.widget.ArrayAdapter<String>) spinner.getAdapter()).getPosition(country));
        // Spinner selection callbacks are delivered through the main looper, so without idling the
        // base url would not have changed yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startCreatesChannelsStartsBugsnagAndShowsLogin() throws Exception {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Set<String> ids = manager.getNotificationChannels().stream().map(NotificationChannel::getId).collect(Collectors.toSet());
        // Set equality demands exactly these seven ids, so one added or dropped channel fails
        // here.
        assertEquals(Set.of("default", "drive", "ignition_off", "ignition_on", "power_cut", "theft", "tow"), ids);
        NotificationChannel powerCut = manager.getNotificationChannel("power_cut");
        assertEquals("Power cut", powerCut.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, powerCut.getImportance());
        // The channel's sound is the raw resource power_cut, addressed by package name and
        // resource id.
        assertEquals(Uri.parse("android.resource://com.veltarel.neo/" + R.raw.power_cut), powerCut.getSound());

        // Bugsnag keeps its client in a static field for the whole JVM: drop it and start the app again.
        Field client = Bugsnag.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        ((VeltaRelApplication) context).onCreate();
        assertEquals("plbstmqwjxb8obn7zye3faf7ixnjdmz6", Bugsnag.getClient().getConfig().getApiKey());

        LoginActivity login = launch();
        assertEquals("Login", text(login, R.id.btn_login));
        assertFalse(login.isFinishing());
        // With no saved session nothing is started and the screen stays open.
        assertNull(nextStarted(login));
        // Before any country is picked the base url stays at BASE_URL.
        assertEquals(BASE_URL, AppUtils.getBaseUrl(context));
    }

    @Test
    public void savedSessionGoesOnToMainAndKeepsItsServer() {
        loginAs("demo");
        LoginActivity login = launch();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Picking a country on the screen that is already finishing leaves the saved session's
        // server as it was.
        pickCountry(login, "Canada");
        assertEquals(BASE_URL, AppUtils.getBaseUrl(context));
    }

    @Test
    public void goodCredentialsSaveTheAccountAndOpenMain() {
        LoginActivity login = launch();
        TextView show = login.findViewById(R.id.tv_show);
        TextView password = login.findViewById(R.id.tv_password);
        show.performClick();
        assertEquals("Hide", show.getText().toString());
        // A null transformation method shows the password as plain text; the second tap puts
        // PasswordTransformationMethod back.
        assertNull(password.getTransformationMethod());
        show.performClick();
        assertEquals("Show", show.getText().toString());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The username is padded with spaces, yet the request below carries email=demo, so it is
        // trimmed before sending; the body also carries version_code=50.
        login(login, " demo ", "demo123");
        waitUntil(login::isFinishing);
        waitForRequest("POST /api/authenticate email=demo&password=demo123&version_code=50&");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(AppUtils.isLoggedIn(context));
        assertEquals("tok_demo_7f3a9c", AppUtils.getApiToken(context));
        assertEquals("Demo Fleet", AppUtils.getUser(context, "tok_demo_7f3a9c").getName());
        assertEquals(BASE_URL, AppUtils.getUser(context, "tok_demo_7f3a9c").getUrl());
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsShowTheirToastAndWrongPasswordTheServersMessage() {
        LoginActivity login = launch();
        // Fields holding only whitespace count as empty: each shows its toast and sends nothing,
        // which the single authenticate request counted below confirms.
        login(login, "  ", "demo123");
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        login(login, "demo", " ");
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());

        login(login, "demo", "wrong");
        waitForToast("Invalid username or password");
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /api/authenticate")).count());
        assertFalse(AppUtils.isLoggedIn(context));
        assertFalse(login.isFinishing());
    }

    @Test
    public void countryPicksTheServer() {
        LoginActivity login = launch();
        pickCountry(login, "Canada");
        assertEquals("http://localhost/", AppUtils.getBaseUrl(context));
        pickCountry(login, "Philippines");
        assertEquals(BASE_URL, AppUtils.getBaseUrl(context));
        pickCountry(login, "Kenya");
        login(login, "demo", "demo123");
        waitUntil(login::isFinishing);
        // the account keeps the server that answered the login
        assertEquals("http://localhost/", AppUtils.getBaseUrl(context));
        assertEquals("http://localhost/", AppUtils.getUser(context, "tok_demo_7f3a9c").getUrl());
    }
}
