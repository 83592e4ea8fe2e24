/*
 * Tests the notifications tab of the main screen. It loads api/notifications in pages of ten,
 * using a last_id cursor and a page number, and shows a loading row while more may follow. It
 * fetches again on scroll, on pull-to-refresh and after a failed page. openAlerts logs in, opens
 * the fragment by its alerts tag and waits for the first page. waitForPage counts GET requests and
 * also waits for the refresh indicator to stop, so a page counts only once its answer is applied.
 * The offline cases swap the shadow connectivity state and the API base URL, and put both back
 * before the next request is expected.
 */
package com.veltarel.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.veltarel.AppTestSupport;
import com.veltarel.activities.MainActivity;
import com.veltarel.api.ApiClient;
import com.veltarel.model.Message;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

/** The notifications tab pages through api/notifications. */
public class AlertFragmentTest extends AppTestSupport {

    /**
     * Kept so that a test can drive the lifecycle, as the pause and resume below do.
     */
    private ActivityController<MainActivity> controller;

    private AlertFragment openAlerts(String user) {
        loginAs(user);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.navigation_alert).performClick();
        // The fragment arrives through a transaction, so it can only be found by its tag once it
        // exists.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("alerts") != null);
        AlertFragment alerts = (AlertFragment) main.getSupportFragmentManager().findFragmentByTag("alerts");
        waitForPage(alerts, 1);
        return alerts;
    }

    private long notificationRequests() {
        return server.requests().stream().filter(r -> r.startsWith("GET /api/notifications")).count();
    }

    /** Waits until the n-th api/notifications answer has been handled. */
    private void waitForPage(AlertFragment alerts, int n) {
        // Both parts are needed: the request count alone is met before the answer is handled, and
        // the refreshing flag alone is already false before the first request goes out.
        waitUntil(() -> notificationRequests() >= n && !alerts.swipeRefresh.isRefreshing());
    }

    private String rowTitle(AlertFragment alerts, int position) {
        // Fails if the row at that position is not bound, so callers only read rows that are on
        // screen.
        View row = alerts.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        return text(row, R.id.txt_notification_description);
    }

    @Test
    public void firstPageThenNextPageOnScrollAndPullToRefresh() {
        AlertFragment alerts = openAlerts("demo");
        // 12 notifications of the demo vehicles, newest first, 10 a page, plus the loading row
        assertEquals(11, alerts.adapter.getItemCount());
        assertEquals("Geofence In | Swift Dzire", rowTitle(alerts, 0));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/notifications?last_id=0&page=1")));

        // Scrolling to the loading row at position 10 asks for the next page.
        alerts.recyclerView.scrollToPosition(10);
        waitForPage(alerts, 2);
        // the cursor is the second-to-last id of page 1 (15, 14, 13, 12, 11, 10, 9, 8, 6, 4)
        assertTrue(server.requests().contains("GET /api/notifications?last_id=6&page=2"));
        assertEquals(13, alerts.adapter.getItemCount());

        // Id 30 for device 2 is the newest, so it should come first after a refresh.
        server.state().getAsJsonArray("notifications").add(JsonParser.parseString(
                "{id: 30, type: 'overspeed', device_id: 2, description: 'Speed 90', timestamp: '2024-05-01 10:00:00', lat: '13.0', lng: '77.6'}"));
        // A refresh starts over at page one and replaces the list instead of appending to it, so
        // the count is 11 again with the overspeed row on top.
        alerts.onRefresh();
        waitForPage(alerts, 3);
        assertEquals(11, alerts.adapter.getItemCount());
        assertEquals("Overspeed | Tata Ace", rowTitle(alerts, 0));

        // a cleared list shows what is added after it as messages, not as the loading row
        alerts.adapter.clear();
        alerts.adapter.addMessage(new Message());
        // View type 1 is a message row: a message added after clear is not shown as the loading
        // row.
        assertEquals(1, alerts.adapter.getItemViewType(0));
    }

    @Test
    public void returningToTheScreenDoesNotRepeatThePage() {
        AlertFragment alerts = openAlerts("demo");
        // Resuming sends a second notifications request, yet the count stays at 11, so its answer
        // replaces the first page instead of being added to it.
        controller.pause().resume();
        waitForPage(alerts, 2);
        assertEquals(11, alerts.adapter.getItemCount());
    }

    /** A next page not fetched (offline, then server unreachable) is asked for on the next scroll, and after a page of one. */
    @Test
    public void nextPageFollowsAFailedOneAndAPageOfOne() throws IOException {
        server.state().getAsJsonArray("notifications").remove(0); // 11 left: page 2 holds one
        AlertFragment alerts = openAlerts("demo");
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scrollTo(alerts, 10);
        waitUntil(() -> hasText(alerts.getActivity().getWindow().getDecorView(), "No Internet Connection"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Binding and then closing a server socket leaves a local port with nothing listening, so
        // the next request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiClient.changeBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        // Scrolling away and back is what triggers the load at position 10 again.
        scrollTo(alerts, 0);
        scrollTo(alerts, 10);
        // The failed page is only waited out, since it adds nothing to the list.
        waitUntil(() -> !alerts.swipeRefresh.isRefreshing());
        ApiClient.changeBaseUrl(BASE_URL);
        scrollTo(alerts, 0);
        scrollTo(alerts, 10);
        waitForPage(alerts, 2);
        // After both failures the same cursor 6 and page 2 are asked for, so a failed attempt does
        // not move the page forward.
        assertTrue(server.requests().contains("GET /api/notifications?last_id=6&page=2"));
        // Ten notifications, the single one from page 2 and the loading row give 12.
        assertEquals(12, alerts.adapter.getItemCount());
        // Position 11 is now the loading row; reaching it asks for page 3 with the cursor still at
        // 6.
        scrollTo(alerts, 11);
        waitForPage(alerts, 3);
        assertTrue(server.requests().contains("GET /api/notifications?last_id=6&page=3"));
    }

    private void scrollTo(AlertFragment alerts, int position) {
        alerts.recyclerView.scrollToPosition(position);
        // The short advance lets the scroll handling run before the next step.
        advance(Duration.ofMillis(100));
    }

    /** The answer to a tab left at once is dropped without harm. */
    @Test
    public void answerAfterTheTabWasLeftIsDropped() {
        loginAs("demo");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.navigation_alert).performClick();
        // Pending transactions are run so that the fragment exists when it is looked up, and so
        // that it is left at once afterwards.
        main.getSupportFragmentManager().executePendingTransactions();
        AlertFragment alerts = (AlertFragment) main.getSupportFragmentManager().findFragmentByTag("alerts");
        main.findViewById(R.id.navigation_home).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The first answer is handled after the tab is gone, and the test passes as long as
        // handling it does not throw.
        waitForPage(alerts, 1);
    }

    @Test
    public void offlinePullAsksNothingAndSaysSo() {
        AlertFragment alerts = openAlerts("demo");
        // The count taken before going offline is compared afterwards to show that the pull sent
        // nothing.
        long before = notificationRequests();
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        alerts.onRefresh();
        waitUntil(() -> hasText(alerts.getActivity().getWindow().getDecorView(), "No Internet Connection"));
        assertEquals(before, notificationRequests());
        // The refresh indicator must be turned off again even though no request was sent.
        assertFalse(alerts.swipeRefresh.isRefreshing());
    }

    /**
     * Walks the view tree depth first, looking for a TextView whose text equals the string
     * exactly.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void noNotificationsSaysSo() {
        // Every notification is moved to device 3, and the fleet2 account is expected to get an
        // empty list, which shows the not-found toast.
        server.state().getAsJsonArray("notifications").forEach(n -> n.getAsJsonObject().addProperty("device_id", 3));
        openAlerts("fleet2");
        assertEquals("Notifications not found", ShadowToast.getTextOfLatestToast());
    }
}
