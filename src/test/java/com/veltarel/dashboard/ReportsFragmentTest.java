/*
 * Opens the Reports tab and checks that its list holds five rows in a fixed order, and that
 * tapping each starts the matching screen with all the vehicles and, for the three event reports,
 * a type string; the arrays are parallel, indexed by row.
 */
package com.veltarel.dashboard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltarel.AppTestSupport;
import com.veltarel.activities.EventViewerActivity;
import com.veltarel.activities.FuelGraphActivity;
import com.veltarel.activities.GeneralReportActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReportsFragmentTest extends AppTestSupport {

    /** The Reports tab lists five reports; each row opens its screen with the vehicles (and the type). */
    @Test
    public void rowsOpenTheReportScreensWithTheVehicles() {
        loginAs("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_reports);
        // Rows need the vehicles, so the test waits until the fragment tagged reports has its
        // devices field filled before tapping.
        waitUntil(() -> {
            ReportsFragment reports = (ReportsFragment) main.getSupportFragmentManager().findFragmentByTag("reports");
            return reports != null && reports.devices != null;
        });
        ListView list = main.findViewById(R.id.list);

        String[] titles = {"Overspeed", "Stoppage", "Trip Summary", "Fuel Report", "General Report"};
        Class<?>[] screens = {EventViewerActivity.class, EventViewerActivity.class, EventViewerActivity.class,
                FuelGraphActivity.class, GeneralReportActivity.class};
        // The fuel and general reports carry no type extra, so getStringExtra gives null for them.
        String[] types = {"overspeed", "stoppage", "trip summary", null, null};
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], text(list.getAdapter().getView(i, null, list), R.id.txtTitle));
            tapRow(list, i);
            Intent started = nextStarted(main);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getStringExtra("type"));
            // All three vehicles go into every intent as Parcelables, with vehicle 1 first.
            Parcelable[] devices = started.getParcelableArrayExtra("devices");
            assertEquals(3, devices.length);
            assertEquals("Swift Dzire", ((Vehicle) devices[0]).getName());
        }
    }
}
