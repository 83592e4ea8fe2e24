/*
 * Each test gets a started fleet API server reset to its seed data, plus the application context.
 * The helpers log in by writing a seed account into preferences and run the main looper until
 * Retrofit answers arrive. They also read views, started intents, and the server's request log and
 * live state. Two @After methods clean up: one clears the saved session, the other tears down any
 * TrackingActivity that openTracking built. Helpers that read server state return live objects, so
 * edits through them change the server's data directly.
 */
package com.veltarel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Vehicle;
import com.veltarel.util.AppUtils;

import fleetapi.FleetApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the fleet API stand-in runs on this machine (fresh seed state for each
 * test), and the tests drive the app under Robolectric as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * This string is saved with the user as its base URL, and tests compare AppUtils.getBaseUrl
     * against it.
     */
    protected static final String BASE_URL = "http://127.0.0.1/";

    protected FleetApiServer server;
    protected Context context;

    @Before
    public void startServer() {
        server = FleetApiServer.start();
        // reset() puts the seed state back, so changes an earlier test made to the server do not
        // carry over.
        server.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Logs out at the end, so that a timer the test's screens left behind (MainActivity's push
     * registration fires 4 s after its start) finds no session and sends nothing into a later test.
     */
    @After
    public void endSession() {
        AppUtils.clearPreferences(context);
    }

    /** Logs in as the seed account the way LoginActivity does after a good answer. */
    protected JsonObject loginAs(String userName) {
        // Looks the name up in the live accounts array. A name that is not there falls through to
        // the exception below.
        for (JsonElement a : server.state().getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            if (account.get("user_name").getAsString().equals(userName)) {
                // The copy keeps the password removal from touching the server's stored account,
                // which ChangePasswordActivityTest later reads.
                JsonObject user = account.deepCopy();
                user.remove("password");
                AppUtils.saveUser(context, user, BASE_URL, false);
                return user;
            }
        }
        throw new IllegalArgumentException(userName);
    }

    /** Runs the main looper until the condition holds (Retrofit answers arrive on it), 10 s at most. */
    protected void waitUntil(BooleanSupplier condition) {
        // The deadline is fixed once. Each pass drains the looper, checks, then sleeps 20 ms, so a
        // condition already true returns after one idle with no sleep.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // fail throws, which ends the loop once 10 s of real time pass without the condition
            // holding.
            if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
            try {
                // The sleep gives the HTTP threads time to answer before the next idle runs their
                // posted callbacks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on, running the timers that fall due. */
    protected void advance(Duration duration) {
        // Unlike waitUntil, this moves Robolectric's looper clock rather than waiting real time,
        // so delayed runnables fire at once.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected void waitForRequest(String prefix) {
        // Matches a prefix of each logged request line, so "GET /api/pois?device_id=2" also
        // matches a line with more text after it.
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith(prefix)));
    }

    protected void waitForToast(String text) {
        // Only the latest toast counts. A matching toast that another one has already replaced
        // never satisfies this.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has the id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The logged-in account's vehicles as the app reads them from api/devices (what the screens hand on). */
    protected Vehicle[] devices() throws IOException {
        FleetService service = ApiClient.createService(FleetService.class);
        // The saved token goes in a Bearer header, and execute() runs the call synchronously on
        // the test thread.
        JsonObject body = service.getDevices("Bearer " + AppUtils.getApiToken(context), "1", 0).execute().body();
        // Re-serialises the devices element and parses it with AppUtils.fromJson into the app's
        // Vehicle type.
        return AppUtils.fromJson(AppUtils.toJson(body.get("devices")), Vehicle[].class);
    }

    /** A tap on a list row (the row view comes from the list's adapter). */
    protected static void tapRow(ListView list, int position) {
        // The row view is built fresh from the adapter with no recycled view, so this also works
        // for rows that are not laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The row at this position of a recycler list, bound as the list binds it. */
    protected static View row(RecyclerView list, int position) {
        // View type 0 is always requested, so this fits only adapters with a single row type.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Set only by openTracking. closeTracking uses null to tell whether there is anything to tear
     * down.
     */
    protected ActivityController<TrackingActivity> tracking;

    /** The stand-in's live record of a vehicle: tests change it or read what the app changed. */
    protected JsonObject seededVehicle(int id) {
        // Returns the live JsonObject, not a copy, so a test's edits change the server's state
        // directly.
        for (JsonElement v : server.state().getAsJsonArray("vehicles"))
            if (v.getAsJsonObject().get("id").getAsInt() == id)
                return v.getAsJsonObject();
        throw new IllegalArgumentException("vehicle " + id);
    }

    /** The stand-in's vehicle as the app parses it from api/devices. */
    protected Vehicle vehicle(int id) {
        // Parsed from the seed record's text, so no request reaches the server.
        return AppUtils.fromJson(seededVehicle(id).toString(), Vehicle.class);
    }

    /** Logs in as demo and opens the vehicle's screens as VehicleAdapter does; closed after the test. */
    protected TrackingActivity openTracking(int vehicleId) {
        loginAs("demo");
        Intent intent = new Intent(context, TrackingActivity.class).putExtra("device", vehicle(vehicleId));
        tracking = Robolectric.buildActivity(TrackingActivity.class, intent).setup();
        return tracking.get();
    }

    @After
    public void closeTracking() {
        // Runs after every test, including those that never opened tracking, and drives the
        // lifecycle in order: pause, stop, destroy.
        if (tracking != null) tracking.pause().stop().destroy();
    }
}
