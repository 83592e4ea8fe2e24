/*
 * Walks one order through the payment flow in Robolectric, handing each intent a screen starts to
 * the next screen that is built: the expiry list and its gateway sheet, then the checkout
 * activity, then the receipt screen. The first test marks the order paid on the server and then
 * checks every receipt field and the close button. The second leaves the order unpaid, and also
 * opens the receipt for an order the server never created. The server's state and request log are
 * shared across these steps, so markPaid must run before the receipt activity is built.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.Checkout;
import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;
import com.veltarel.payment.RazorpayCheckoutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaymentSuccessActivityTest extends AppTestSupport {

    /** Puts the expired Pulsar 150 (vehicle 3) in the cart and pays: the intent that opens the checkout for order ORD1001. */
    private Intent checkoutOfFirstOrder() {
        loginAs("demo");
        ExpiryVehicleListActivity list = Robolectric.buildActivity(ExpiryVehicleListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The rows arrive asynchronously, so the test waits for all three before clicking the
        // first child; clicking earlier could find no row to click.
        waitUntil(() -> rows.getChildCount() == 3);
        rows.getChildAt(0).performClick();
        list.findViewById(R.id.txt_continue).performClick();
        RecyclerView gateways = list.gatewaySheet.findViewById(R.id.rcvgateway);
        // Pay is pressed only once the sheet has bound both gateway rows.
        waitUntil(() -> gateways.getChildCount() == 2);
        list.gatewaySheet.findViewById(R.id.btn_pay).performClick();
        // The checkout is started after a round trip, so the started intent is polled for rather
        // than read at once.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return nextStarted(list);
    }

    /** The checkout answers paid (the test's own call), which opens the receipt screen for the order. */
    private PaymentSuccessActivity receiptAfterPaidAnswer(Intent checkout) {
        // The answer is set before the gateway activity is built, so it is in place when that
        // activity's setup runs.
        Checkout.answerPaidForTest("pay_test_1");
        RazorpayCheckoutActivity gateway = Robolectric.buildActivity(RazorpayCheckoutActivity.class, checkout).setup().get();
        // The gateway starts the receipt and finishes itself, so the next started intent is read
        // only once it is finishing.
        waitUntil(gateway::isFinishing);
        Intent receipt = nextStarted(gateway);
        assertEquals("ORD1001", receipt.getStringExtra("ORDERID"));
        return Robolectric.buildActivity(PaymentSuccessActivity.class, receipt).setup().get();
    }

    @Test
    public void paidOrderShowsItsReceipt() {
        Intent checkout = checkoutOfFirstOrder();
        server.markPaid("ORD1001", "NetBanking", "Canara Bank", "pay_Q7x2Lm");
        PaymentSuccessActivity activity = receiptAfterPaidAnswer(checkout);
        // The receipt fields fill in only after the server replies, so the test waits for a
        // non-empty order id before asserting.
        waitUntil(() -> text(activity, R.id.txt_order_id).length() > 0);
        // The request log shows that the receipt screen asked the server about this order
        // reference.
        assertTrue(server.requests().contains("POST /api/recharge/devices order_reference_no=ORD1001"));
        assertEquals("ORD1001", text(activity, R.id.txt_order_id));
        assertEquals("NetBanking", text(activity, R.id.txt_payment_mode));
        assertEquals("Canara Bank", text(activity, R.id.txt_bank_name));
        assertEquals("999.00", text(activity, R.id.txt_amount_paid));
        assertEquals("pay_Q7x2Lm", text(activity, R.id.txt_txnId));
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidOrderShowsTheServersMessageAndAnUnknownOrderIsReported() {
        // The checkout says paid, but the server has no payment for the order: no receipt.
        PaymentSuccessActivity activity = receiptAfterPaidAnswer(checkoutOfFirstOrder());
        // No markPaid was called, so the server's reply names the order as unpaid and every
        // receipt field stays empty.
        waitForToast("Payment not received for order ORD1001");
        assertEquals("", text(activity, R.id.txt_amount_paid));
        assertEquals("", text(activity, R.id.txt_order_id));

        // This screen is built straight from an intent, skipping checkout, with an id the server
        // does not know; it must give the generic load failure, not the unpaid message.
        Intent unknown = new Intent(context, PaymentSuccessActivity.class).putExtra("ORDERID", "ORD9999");
        PaymentSuccessActivity other = Robolectric.buildActivity(PaymentSuccessActivity.class, unknown).setup().get();
        waitForToast("Could not load the payment details");
        assertEquals("", text(other, R.id.txt_order_id));
    }
}
