/*
 * Tests AppUtils' saved accounts against the server, using loginAs to save each account and
 * names() to read back the stored users' names in order. The first test follows the order of
 * entries, the active token and the clear flag of saveUser. The second test removes accounts one
 * by one and tracks which token and base URL stay active, up to the final logout.
 */
package com.veltarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.activities.LoginActivity;
import com.veltarel.model.User;

import org.junit.Test;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

/** AppUtils' account store (saveUser / getUsers / getUser / removeUser) and refreshSession. */
public class AppUtilsAccountsTest extends AppTestSupport {

    /**
     * These are the tokens that loginAs("demo") and loginAs("fleet2") produce, and getUser and
     * removeUser look accounts up by them.
     */
    private static final String DEMO = "tok_demo_7f3a9c", FLEET2 = "tok_fleet2_b81d44";

    /**
     * The stored order reveals which account was saved last, which the tests rely on.
     */
    private List<String> names() {
        return AppUtils.getUsers(context).stream().map(User::getName).collect(Collectors.toList());
    }

    @Test
    public void savedAccountsAreKeptByTokenAndTheLastSavedIsActive() {
        loginAs("demo");
        JsonObject fleet2 = loginAs("fleet2");
        // Each save appends its entry, so demo comes first and fleet2, saved last, holds the
        // active token.
        assertEquals(List.of("Demo Fleet", "Second Fleet"), names());
        assertEquals(FLEET2, AppUtils.getApiToken(context));
        assertTrue(AppUtils.isLoggedIn(context));
        assertEquals(BASE_URL, AppUtils.getUser(context, DEMO).getUrl());

        // saving an account again replaces its entry and makes it active
        loginAs("demo");
        // Demo's old entry is taken out and appended again, giving Second Fleet and then Demo
        // Fleet.
        assertEquals(List.of("Second Fleet", "Demo Fleet"), names());
        assertEquals(DEMO, AppUtils.getApiToken(context));

        // clear drops every other account
        AppUtils.saveUser(context, fleet2, "http://localhost/", true);
        // The URL passed with clear=true becomes both the app's base URL and the URL kept on
        // fleet2's entry.
        assertEquals(List.of("Second Fleet"), names());
        assertEquals("http://localhost/", AppUtils.getBaseUrl(context));
        assertEquals("http://localhost/", AppUtils.getUser(context, FLEET2).getUrl());
    }

    @Test
    public void removingPromotesTheFirstRemainingAccountAndTheLastLogsOut() throws IOException {
        loginAs("demo");
        // fleet2 is saved again with another server URL and clear=false, so both accounts remain.
        AppUtils.saveUser(context, loginAs("fleet2"), BASE_URL + "other/", false);   // another server
        // A token with no saved account removes nothing: two accounts stay and fleet2 stays
        // active.
        AppUtils.removeUser(context, "tok_unknown");
        assertEquals(2, names().size());
        assertEquals(FLEET2, AppUtils.getApiToken(context));

        // Removing the active account promotes demo, the first one left, and switches the base URL
        // back to demo's server.
        AppUtils.removeUser(context, FLEET2);
        assertEquals(List.of("Demo Fleet"), names());
        assertEquals(DEMO, AppUtils.getApiToken(context));
        assertEquals(BASE_URL, AppUtils.getBaseUrl(context));
        assertEquals(3, devices().length);   // the API client follows to demo's server

        // Removing the last account logs out. A logout request carrying version code 50 reaches
        // the server, every preference is wiped, and LoginActivity is started.
        AppUtils.removeUser(context, DEMO);
        waitForRequest("POST /api/logout version_code=50");
        waitUntil(() -> !AppUtils.isLoggedIn(context));
        assertTrue(AppUtils.getPreferences(context).getAll().isEmpty());
        Intent next = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
