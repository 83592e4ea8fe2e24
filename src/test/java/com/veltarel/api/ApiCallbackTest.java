/*
 * Tests ApiCallback, the base callback whose onResponse and onFailure route each answer to
 * onSuccess, onApiError, onNetworkFailure or onSessionExpired. Recorder overrides all four to note
 * which one ran, and the answer helpers feed it Retrofit responses directly. The first test goes
 * through a real screen instead: it submits a password change first with a token the server
 * rejects and then with a revoked one, and each time the flow must end on the login screen with
 * the session cleared. The remaining tests pin the routing: a true error flag goes to onApiError
 * unless the code is 101, HTTP errors go to onApiError, and only 401 also empties the preferences.
 */
package com.veltarel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltarel.AppTestSupport;
import com.veltarel.activities.ChangePasswordActivity;
import com.veltarel.activities.LoginActivity;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** Session expiry, and ApiCallback's routing of the answers every screen relies on. */
public class ApiCallbackTest extends AppTestSupport {

    /**
     * route starts at none, so a callback that reaches no route can be told apart from one that
     * does. expired is a separate flag because the session-expired path leaves route untouched.
     */
    static class Recorder<T> extends ApiCallback<T> {
        String route = "none";
        boolean expired;

        Recorder(Context context, boolean redirectToLogin) {
            super(context, redirectToLogin);
        }

        @Override protected void onSuccess(Response<T> response) { route = "success"; }
        @Override protected void onApiError(Response<T> response) { route = "error"; }
        @Override protected void onNetworkFailure(Throwable t) { route = "failure"; }
        @Override public void onSessionExpired() { expired = true; }
    }

    /**
     * Wraps the parsed JSON in a successful Retrofit response and passes null for the call, which
     * these tests never need.
     */
    private static Recorder<JsonObject> answer(Context context, boolean redirect, String json) {
        Recorder<JsonObject> callback = new Recorder<>(context, redirect);
        callback.onResponse(null, Response.success(JsonParser.parseString(json).getAsJsonObject()));
        return callback;
    }

    /**
     * Builds an HTTP error answer with the given status and a small JSON body, always with
     * redirect on.
     */
    private static Recorder<JsonObject> answer(Context context, int code) {
        Recorder<JsonObject> callback = new Recorder<>(context, true);
        callback.onResponse(null, Response.error(code, ResponseBody.create(null, "{\"message\":\"no\"}")));
        return callback;
    }

    /**
     * The new and verify fields match, so the screen's own checks pass and the request is sent.
     */
    private void submitPasswordChange(Activity screen) {
        ((TextView) screen.findViewById(R.id.txt_current_password)).setText("demo123");
        ((TextView) screen.findViewById(R.id.txt_new_password)).setText("secret99");
        ((TextView) screen.findViewById(R.id.txt_verify_password)).setText("secret99");
        screen.findViewById(R.id.txt_change_password).performClick();
    }

    /**
     * Waits until the screen has started LoginActivity with every one of the given flag bits set;
     * other bits may also be set.
     */
    private void waitForLogin(Activity screen, int flags) {
        waitUntil(() -> {
            Intent next = nextStarted(screen);
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName()) && (next.getFlags() & flags) == flags;
        });
    }

    @Test
    public void expiredSessionAndUnauthorisedAnswerOpenLogin() {
        // Stores a user whose token the server does not accept, without logging in through the
        // server.
        AppUtils.saveUser(context, JsonParser.parseString("{\"api_token\":\"tok_expired_000\",\"name\":\"Old\"}").getAsJsonObject(), BASE_URL, false);
        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        submitPasswordChange(screen);
        waitForLogin(screen, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertFalse(AppUtils.isLoggedIn(context));
        // The login form shows: it does not go straight back to the start screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nothing started means the fresh login screen stays open rather than forwarding on.
        assertNull(nextStarted(login));
        assertTrue(login.findViewById(R.id.tv_username).isShown());

        loginAs("demo");
        // Changing the token on the server means the token the app has stored no longer matches.
        server.state().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("api_token", "tok_revoked");
        submitPasswordChange(screen);
        waitForLogin(screen, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The rejected call shows the generic toast, logs out and drops the token. The stored
        // password is still demo123, so the change never took effect.
        assertEquals("Oops.. something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isLoggedIn(context));
        assertNull(AppUtils.getApiToken(context));
        assertEquals("demo123", server.state().getAsJsonArray("accounts").get(0).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void successfulAnswersGoToSuccessOrApiErrorByTheirErrorFlag() {
        // A body with no error field, or with error false even alongside code 101, counts as
        // success: 101 only matters together with error true.
        assertEquals("success", answer(context, true, "{\"status\":1}").route);
        assertEquals("success", answer(context, true, "{\"error\":false,\"code\":101}").route);
        assertEquals("error", answer(context, true, "{\"error\":true,\"code\":422,\"message\":\"x\"}").route);
        assertEquals("error", answer(context, true, "{\"error\":true}").route);

        Recorder<Map<String, Object>> typed = new Recorder<>(context, true);
        // The error flag is also read from a Map body, not only from a JsonObject.
        typed.onResponse(null, Response.success(Map.of("error", true, "code", 5)));
        assertEquals("error", typed.route);

        Recorder<JsonObject> failed = new Recorder<>(context, true);
        // An IOException from the transport goes to onNetworkFailure.
        failed.onFailure(null, new IOException("offline"));
        assertEquals("failure", failed.route);
    }

    @Test
    public void code101OpensLoginOrShowsItsToastAndCallsNeither() {
        // A started Activity is used so that the intent it launches can be read back with
        // nextStarted.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder<JsonObject> redirect = answer(screen, true, "{\"error\":true,\"code\":101}");
        // Code 101 with error true skips both onSuccess and onApiError and calls onSessionExpired
        // instead. With redirect on, it also opens the login screen.
        assertEquals("none", redirect.route);
        assertTrue(redirect.expired);
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // With redirect off, the same answer shows the credentials toast and starts nothing.
        Recorder<JsonObject> toast = answer(screen, false, "{\"error\":true,\"code\":101}");
        assertEquals("none", toast.route);
        assertTrue(toast.expired);
        assertEquals("Invalid username/password", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(screen));
    }

    @Test
    public void only401ClearsThePreferences() {
        loginAs("demo");
        // Statuses 500 and 404 reach onApiError but keep the session; only 401 wipes every stored
        // preference.
        assertEquals("error", answer(context, 500).route);
        assertEquals("error", answer(context, 404).route);
        assertTrue(AppUtils.isLoggedIn(context));
        assertEquals("error", answer(context, 401).route);
        assertFalse(AppUtils.isLoggedIn(context));
        assertTrue(AppUtils.getPreferences(context).getAll().isEmpty());
    }
}
