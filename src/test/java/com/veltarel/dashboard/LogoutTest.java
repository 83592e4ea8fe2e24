/*
 * Logs in twice so the second account is active, opens settings, taps logout, and checks the
 * server call, the emptied preferences and the login screen started as a fresh task.
 */
package com.veltarel.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltarel.AppTestSupport;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Settings' logout -> api/logout -> preferences cleared, LoginActivity. */
public class LogoutTest extends AppTestSupport {

    @Test
    public void logoutFromSettingsClearsPrefsAndOpensLogin() {
        loginAs("demo");
        // The second login is the active one: the settings header shows its account, not the
        // first.
        loginAs("fleet2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        waitUntil(() -> main.findViewById(R.id.logout) != null);
        assertEquals("Second Fleet", text(main, R.id.txt_name));

        main.findViewById(R.id.logout).performClick();
        waitUntil(() -> !AppUtils.isLoggedIn(context));
        // Only the start of the request is matched, so more fields may follow the version code.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /api/logout version_code=50")));
        assertTrue(AppUtils.getPreferences(context).getAll().isEmpty());
        // Both flags must be present, so the login screen starts a new task and the one holding
        // MainActivity is cleared.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        waitUntil(() -> {
            Intent next = nextStarted(main);
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName()) && (next.getFlags() & flags) == flags;
        });
    }
}
