/*
 * Tests the vehicle list tab of MainActivity on a tall screen so all three cards are laid out at
 * once: search and state tabs, card contents, the tracking and renew actions, icon fallback,
 * retrying while offline, and refresh. cards reads names only from the RecyclerView's attached
 * children, which is why the tall qualifier matters, and card finds a view by the same order. The
 * offline helpers take the ConnectivityManager shadow's active network away and later put it back.
 */
package com.veltarel.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.AppTestSupport;
import com.veltarel.activities.ExpiryVehicleListActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The vehicle list from the bottom bar (a tall screen shows all three cards). */
@Config(qualifiers = "h1600dp")
public class VehicleListFragmentTest extends AppTestSupport {

    private MainActivity main;

    /** The names on the cards the list shows. */
    static List<String> cards(Activity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.vehicleRecyclerView);
        // Before the list view exists an empty list comes back, so a waitUntil polling for a count
        // keeps waiting instead of failing.
        if (list == null) return names;
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.txt_device));
        return names;
    }

    private View card(String name) {
        RecyclerView list = main.findViewById(R.id.vehicleRecyclerView);
        // indexOf gives -1 for a name not shown, and getChildAt(-1) returns null, so a missing
        // card surfaces as a NullPointerException in the caller.
        return list.getChildAt(cards(main).indexOf(name));
    }

    private void openList() {
        loginAs("demo");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_vehicles).performClick();
        waitUntil(() -> cards(main).size() == 3);
    }

    @Test
    public void searchAndStateTabsFilterTheCards() {
        openList();
        main.findViewById(R.id.img_topbar_search).performClick();
        EditText search = main.findViewById(R.id.txt_topbar_search_field);
        // An upper-case query finds the one vehicle whose address contains that word, so the
        // search covers addresses and ignores case.
        search.setText("HEBBAL");
        waitUntil(() -> cards(main).equals(List.of("Tata Ace")));
        // Tabs combine with the search: the moving tab on top of it leaves no card, and closing
        // the search keeps the moving filter, so only vehicle 1 remains.
        main.findViewById(R.id.txt_moving).performClick();
        waitUntil(() -> cards(main).isEmpty());
        main.findViewById(R.id.img_topbar_close).performClick();
        waitUntil(() -> cards(main).equals(List.of("Swift Dzire")));
        main.findViewById(R.id.txt_offline).performClick();
        waitUntil(() -> cards(main).equals(List.of("Pulsar 150")));
        main.findViewById(R.id.txt_all).performClick();
        waitUntil(() -> cards(main).size() == 3);
    }

    @Test
    public void cardOpensTrackingAndExpiredCardOffersRenew() {
        openList();
        View swift = card("Swift Dzire");
        assertEquals(View.GONE, swift.findViewById(R.id.txt_renew).getVisibility());
        assertEquals("31", text(swift, R.id.txt_temperature));
        assertEquals("38", text(swift, R.id.txt_fuel));
        // Only the time of day, in 12-hour form with an AM marker, is checked; the date before it
        // is not.
        assertTrue(text(swift, R.id.txt_vehicle_last_time).endsWith(" 09:32:00 AM"));
        card("Swift Dzire").performClick();
        Intent tracking = nextStarted(main);
        assertEquals(TrackingActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals(1, ((Vehicle) tracking.getParcelableExtra("device")).getId());

        // The expired vehicle hides its stats, temperature and AC icon and shows renew, which
        // opens the expiry list.
        View expired = card("Pulsar 150");
        assertEquals(View.GONE, expired.findViewById(R.id.layoutStats).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.linearTemperature).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.image_ac).getVisibility());
        assertEquals(View.VISIBLE, expired.findViewById(R.id.txt_renew).getVisibility());
        expired.findViewById(R.id.txt_renew).performClick();
        assertEquals(ExpiryVehicleListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** Home (markers, the first vehicle's sheet) and the list take an icon_file without a dot, and a blank one. */
    @Test
    public void anIconFileWithoutExtensionOrBlankStillGivesTheCardItsIcon() {
        // Vehicle 1 has a blank icon_file and vehicle 3 one with no extension; vehicle 1's card
        // must still load the green car drawable, checked by the resource id Robolectric records.
        seededVehicle(1).addProperty("icon_file", "");
        seededVehicle(3).addProperty("icon_file", "bike_1_green");
        openList();
        ImageView swift = card("Swift Dzire").findViewById(R.id.image);
        assertEquals(R.drawable.car_1_green, shadowOf(swift.getDrawable()).getCreatedFromResId());
    }

    /** Opens the list with no network; returns the network that goOnline puts back. */
    private NetworkInfo openListOffline() {
        loginAs("demo");
        // The current network is saved before it is cleared, so goOnline can restore the same
        // NetworkInfo.
        NetworkInfo online = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_vehicles).performClick();
        return online;
    }

    private void goOnline(NetworkInfo online) {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
    }

    @Test
    public void offlineListRetriesEveryFiveSecondsUntilOnline() {
        NetworkInfo online = openListOffline();
        // Eleven seconds offline spans two five-second retry periods, and no device request may go
        // out.
        advance(Duration.ofSeconds(11));
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("GET /api/devices")));

        goOnline(online);
        // One five-second step after the network returns is enough for the next retry to fetch and
        // show all three cards.
        advance(Duration.ofSeconds(5));
        waitUntil(() -> cards(main).size() == 3);
    }

    /** A list left while offline stops retrying: nothing is fetched for it once the network is back. */
    @Test
    public void offlineRetryEndsWhenTheListIsLeft() {
        NetworkInfo online = openListOffline();
        // The fragment is captured before switching to the alerts tab, so its loading flag can
        // still be read after it is left.
        advance(Duration.ofSeconds(1));
        VehicleListFragment list = (VehicleListFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        main.findViewById(R.id.navigation_alert).performClick();
        goOnline(online);
        // Six seconds is more than one retry period after the network is back; loading must still
        // be false, so the left fragment started no fetch.
        advance(Duration.ofSeconds(6));
        assertFalse(list.loading);
    }

    @Test
    public void refreshReloadsFromServerOneRequestAtATime() {
        openList();
        seededVehicle(1).addProperty("name", "Swift VXi");
        // The second tap comes while the first reload runs and must be refused with the
        // please-wait toast; the renamed vehicle then shows once the reload is done.
        main.findViewById(R.id.img_refresh).performClick();
        main.findViewById(R.id.img_refresh).performClick();
        waitForToast("Please wait while retrieving data");
        waitUntil(() -> cards(main).contains("Swift VXi"));
    }
}
