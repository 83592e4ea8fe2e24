/*
 * Builds MainActivity for a logged-in user and checks that each bottom bar item puts its fragment
 * into frameLayout and sets the toolbar title. It also checks that Home's toolbar icons start
 * EagleViewActivity or switch to the alerts, that the vehicle list's search field opens and
 * closes, and that a device_id extra starts TrackingActivity with that vehicle. Fragment swaps are
 * waited for rather than asserted at once: the tab helper clicks, waits for the fragment class,
 * then reads the title.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.veltarel.AppTestSupport;
import com.veltarel.dashboard.AlertFragment;
import com.veltarel.dashboard.HomeFragment;
import com.veltarel.dashboard.ReportsFragment;
import com.veltarel.dashboard.SettingsFragment;
import com.veltarel.dashboard.VehicleListFragment;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The bottom bar tabs and the shared toolbar, and a push's device_id opening that vehicle. */
public class MainActivityTest extends AppTestSupport {

    private void tab(MainActivity main, int itemId, Class<?> fragment, String title) {
        main.findViewById(itemId).performClick();
        // Polls until the container holds the expected fragment class; the title is checked only
        // after the swap has happened.
        waitUntil(() -> fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout)));
        assertEquals(title, text(main, R.id.title));
    }

    /** Waits for the Alerts tab's first page, so that its answer does not come after the tab is left. */
    private void alertsLoaded(MainActivity main) {
        AlertFragment alerts = (AlertFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Any row in the adapter means the first page has arrived.
        waitUntil(() -> alerts.adapter.getItemCount() > 0);
    }

    @Test
    public void bottomBarSwapsTabsAndToolbarActs() {
        loginAs("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is the fragment shown on start.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);
        assertEquals("Home", text(main, R.id.title));

        tab(main, R.id.navigation_vehicles, VehicleListFragment.class, "Devices");
        tab(main, R.id.navigation_alert, AlertFragment.class, "Alerts");
        alertsLoaded(main);
        tab(main, R.id.navigation_reports, ReportsFragment.class, "Reports");
        tab(main, R.id.navigation_settings, SettingsFragment.class, "Settings");
        tab(main, R.id.navigation_home, HomeFragment.class, "Home");

        // Home's bell opens the alerts, its eagle the eagle view
        main.findViewById(R.id.img_eagle).performClick();
        // The eagle starts EagleViewActivity, while the bell switches to the Alerts tab in place
        // without starting an activity.
        assertEquals(EagleViewActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_notification).getVisibility());
        main.findViewById(R.id.img_notification).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof AlertFragment);
        assertEquals("Alerts", text(main, R.id.title));
        alertsLoaded(main);

        // the vehicle list's search icon swaps the bar for the search field; close clears and hides it
        tab(main, R.id.navigation_vehicles, VehicleListFragment.class, "Devices");
        main.findViewById(R.id.img_topbar_search).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearToolbarSearch).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.relativeToolbar).getVisibility());
        // Opening search also moves focus into the field.
        assertTrue(main.findViewById(R.id.txt_topbar_search_field).hasFocus());
        ((android.widget.EditText) main.findViewById(R.id.txt_topbar_search_field)).setText("tata");
        main.findViewById(R.id.img_topbar_close).performClick();
        // Close empties the typed 'tata' as well as bringing the normal bar back.
        assertEquals("", text(main, R.id.txt_topbar_search_field));
        assertEquals(View.GONE, main.findViewById(R.id.linearToolbarSearch).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeToolbar).getVisibility());
    }

    @Test
    public void pushDeviceIdOpensTrackingForThatVehicle() {
        loginAs("demo");
        // device_id is passed as a string; the vehicle with id 2 is looked up and handed to
        // tracking under the device extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("device_id", "2")).setup().get();
        // Tracking is not started during setup, so the test polls until an activity has been
        // started.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent tracking = nextStarted(main);
        assertEquals(TrackingActivity.class.getName(), tracking.getComponent().getClassName());
        Vehicle vehicle = tracking.getParcelableExtra("device");
        assertEquals(2, vehicle.getId());
        assertEquals("Tata Ace", vehicle.getName());
    }
}
