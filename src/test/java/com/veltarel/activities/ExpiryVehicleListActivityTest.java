/*
 * Exercises the renewal screen. It lists vehicles with their subscription expiry, lets the user
 * tick vehicles into a cart priced from the server's plan, and pays through a gateway sheet. Tests
 * reach it directly or through MainActivity's settings tab, then wait for three rows because the
 * list loads asynchronously. The server's state object acts as the backend: tests edit its plan to
 * drop the gateways or change the price, and read its orders array to see what payment started.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.veltarel.AppTestSupport;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.payment.RazorpayCheckoutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class ExpiryVehicleListActivityTest extends AppTestSupport {

    private static RecyclerView rows(ExpiryVehicleListActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** Each row as "vehicle: expiry text". */
    private static List<String> shown(ExpiryVehicleListActivity activity) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows(activity).getChildCount(); i++) {
            View row = rows(activity).getChildAt(i);
            shown.add(text(row, R.id.txt_device) + ": " + text(row, R.id.txt_expiry));
        }
        return shown;
    }

    /**
     * Logs in again on each call, so a second open() reloads the plan after a test edits it.
     */
    private ExpiryVehicleListActivity open() {
        loginAs("demo");
        ExpiryVehicleListActivity activity = Robolectric.buildActivity(ExpiryVehicleListActivity.class,
                new Intent(context, ExpiryVehicleListActivity.class)).setup().get();
        waitUntil(() -> rows(activity).getChildCount() == 3);
        return activity;
    }

    @Test
    public void renewFromSettingsPaysThroughCheckoutThatAnswersUnpaid() {
        loginAs("demo");
        // Starting from MainActivity covers the real path into the list via the settings tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        waitUntil(() -> main.findViewById(R.id.expired_vehicle) != null);
        main.findViewById(R.id.expired_vehicle).performClick();
        // nextStarted(main) hands over the intent the click started, so the list gets exactly the
        // extras the app sent.
        ExpiryVehicleListActivity activity = Robolectric.buildActivity(ExpiryVehicleListActivity.class, nextStarted(main)).setup().get();
        waitUntil(() -> rows(activity).getChildCount() == 3);
        // Expired first; Tata Ace has no expiration date and stays in the list, as does every vehicle after it.
        assertEquals(List.of("Pulsar 150: Expired", "Swift Dzire: Days Left: 200", "Tata Ace: "), shown(activity));

        // Ticking the first two rows makes a cart of two vehicles, whose total shows with the
        // currency prefix and one decimal.
        rows(activity).getChildAt(0).performClick();
        rows(activity).getChildAt(1).performClick();
        assertEquals("\u20b9 1998.0", text(activity, R.id.txt_total_price));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.additemLinear).getVisibility());
        activity.findViewById(R.id.txt_continue).performClick();
        RecyclerView gateways = activity.gatewaySheet.findViewById(R.id.rcvgateway);
        // The seeded plan offers two gateways, so the sheet waits for both rows.
        waitUntil(() -> gateways.getChildCount() == 2);
        activity.gatewaySheet.findViewById(R.id.btn_pay).performClick();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String initiate = server.requests().stream().filter(r -> r.startsWith("POST /api/recharge/initiate")).findFirst().get();
        // The initiate body starts with gateway 1, plan 1 and the cart total as the amount.
        assertTrue(initiate, initiate.startsWith("POST /api/recharge/initiate pg_id=1&subscription_plan_id=1&amount=1998.0&"));
        // Row 0 is vehicle 3 and row 1 is vehicle 1 because expired vehicles come first, so
        // device_ids follows the tick order [3,1].
        assertEquals("[3,1]", server.state().getAsJsonArray("orders").get(0).getAsJsonObject().get("device_ids").toString());

        // The checkout answers unpaid. It finishes, starts nothing further and leaves the order
        // marked unpaid.
        RazorpayCheckoutActivity checkout = Robolectric.buildActivity(RazorpayCheckoutActivity.class, nextStarted(activity)).setup().get();
        waitForToast("Payment not completed: Payment processing cancelled by user");
        assertTrue(checkout.isFinishing());
        assertNull(nextStarted(checkout));
        assertFalse(server.state().getAsJsonArray("orders").get(0).getAsJsonObject().get("paid").getAsBoolean());
    }

    @Test
    public void renewOfAnExpiredVehicleOpensTheListWhereSearchMatchesNameOrAddress() {
        loginAs("demo");
        // What VehicleAdapter's renew button sends for the expired Pulsar 150.
        Vehicle expired = vehicle(3);
        // The renew intent carries the vehicle, yet the list still shows all three rows.
        Intent renew = new Intent(context, ExpiryVehicleListActivity.class).putExtra("vehicle", expired);
        ExpiryVehicleListActivity activity = Robolectric.buildActivity(ExpiryVehicleListActivity.class, renew).setup().get();
        waitUntil(() -> rows(activity).getChildCount() == 3);
        TextView search = activity.findViewById(R.id.edit_store_search);
        // Upper-case text still matches the one vehicle whose address contains it, so the match
        // ignores case and covers the address.
        search.setText("FLYOVER");
        waitUntil(() -> rows(activity).getChildCount() == 1);
        // The row is a recycled one: it must not keep another vehicle's expiry text.
        assertEquals(List.of("Tata Ace: "), shown(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_search_close).getVisibility());
        // A single "s" leaves two rows, still in expiry order.
        search.setText("s");
        waitUntil(() -> rows(activity).getChildCount() == 2);
        assertEquals("Pulsar 150", text(rows(activity).getChildAt(0), R.id.txt_device));
        assertEquals("Swift Dzire", text(rows(activity).getChildAt(1), R.id.txt_device));
        activity.findViewById(R.id.img_search_close).performClick();
        waitUntil(() -> rows(activity).getChildCount() == 3);
        // Closing the search restores every row and hides the close icon again.
        assertEquals(View.GONE, activity.findViewById(R.id.img_search_close).getVisibility());
    }

    @Test
    public void continueNeedsACartAndWithoutGatewaysDialsTheDealer() {
        ExpiryVehicleListActivity activity = open();
        rows(activity).getChildAt(0).performClick();
        // Ticking the same row twice removes it, leaving a total of 0.0 and hiding the cart
        // footer.
        rows(activity).getChildAt(0).performClick();
        assertEquals("\u20b9 0.0", text(activity, R.id.txt_total_price));
        assertEquals(View.GONE, activity.findViewById(R.id.additemLinear).getVisibility());
        activity.findViewById(R.id.txt_continue).performClick();
        // Continue with an empty cart shows an alert instead of the gateway sheet.
        assertEquals("Please select atleast one vehicle",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.gatewaySheet.isShowing());

        // With the plan's gateways emptied, the reopened screen cannot take payment in the app.
        server.state().getAsJsonObject("plan").add("gateways", new JsonArray());
        ExpiryVehicleListActivity noGateways = open();
        assertEquals("Contact to Dealer", text(noGateways, R.id.txt_continue));
        // Rows lose their tick boxes, and Continue becomes a call to the dealer.
        assertEquals(View.GONE, rows(noGateways).getChildAt(0).findViewById(R.id.check_add).getVisibility());
        noGateways.findViewById(R.id.txt_continue).performClick();
        Intent dial = nextStarted(noGateways);
        // The dial intent only prefills the dealer's number; it places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911234567890", dial.getDataString());
    }

    @Test
    public void paymentThatCannotStartTellsTheUser() {
        ExpiryVehicleListActivity activity = open();
        rows(activity).getChildAt(0).performClick();
        activity.findViewById(R.id.txt_continue).performClick();
        RecyclerView gateways = activity.gatewaySheet.findViewById(R.id.rcvgateway);
        waitUntil(() -> gateways.getChildCount() == 2);
        gateways.getChildAt(1).performClick();
        waitUntil(() -> gateways.getChildAt(1).findViewById(R.id.img_select).isSelected());
        // The second gateway cannot start a payment, so the user gets a toast and no order.
        activity.gatewaySheet.findViewById(R.id.btn_pay).performClick();
        waitForToast("Payment through Paytm is not available");

        gateways.getChildAt(0).performClick();
        waitUntil(() -> gateways.getChildAt(0).findViewById(R.id.img_select).isSelected());
        // The plan's price changed on the server after the screen loaded it.
        server.state().getAsJsonObject("plan").getAsJsonObject("subscription_plan").addProperty("amount", 1099.0);
        activity.gatewaySheet.findViewById(R.id.btn_pay).performClick();
        // With the server's amount no longer matching the screen's, paying through the first
        // gateway fails. No order is stored and no checkout starts.
        waitForToast("The payment could not be started");
        assertEquals(0, server.state().getAsJsonArray("orders").size());
        assertNull(nextStarted(activity));
    }
}
