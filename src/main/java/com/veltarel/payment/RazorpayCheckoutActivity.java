/*
 * Reads the order key, gateway order id, amount and currency from the starting intent and opens
 * the checkout in onCreate. Razorpay then calls one of the two listener methods. Each of them ends
 * with finish(), so this screen closes once the answer is handled. Options that cannot be built as
 * JSON take the same error path as a refused payment.
 */
package com.veltarel.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.veltarel.activities.PaymentSuccessActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens Razorpay's checkout for an order that PaymentHelper recorded. Razorpay answers only to
 * the activity that opened it, so this window-less screen does that and acts on the answer: paid
 * opens PaymentSuccessActivity for the order, anything else tells the user the payment was not
 * made.
 */
public class RazorpayCheckoutActivity extends Activity implements PaymentResultListener {

    /**
     * Extra names under which the starter passes the order. They are package-private, so only
     * classes in this package can use these constants.
     */
    static final String EXTRA_ORDER_REFERENCE = "order_reference_no";
    static final String EXTRA_KEY = "key";
    static final String EXTRA_PG_ORDER_ID = "pg_order_id";
    static final String EXTRA_AMOUNT = "amount";
    static final String EXTRA_CURRENCY_CODE = "currency_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Checkout checkout = new Checkout();
        // getStringExtra yields null for any extra the starting intent did not put, so all five
        // names must match what the starter used.
        checkout.setKeyID(intent.getStringExtra(EXTRA_KEY));
        try {
            JSONObject options = new JSONObject();
            // order_id ties this checkout to the gateway order passed in. On the amount line
            // below, an extra of 499.5 becomes Math.round(49950.0) = 49950, and a missing extra
            // becomes 0.
            options.put("order_id", intent.getStringExtra(EXTRA_PG_ORDER_ID));
            // Razorpay takes the amount in the currency's smallest unit (paise for INR).
            options.put("amount", Math.round(intent.getDoubleExtra(EXTRA_AMOUNT, 0) * 100));
            options.put("currency", intent.getStringExtra(EXTRA_CURRENCY_CODE));
            checkout.open(this, options);
        } catch (JSONException e) {
            // A JSON failure goes through onPaymentError with Checkout.INVALID_OPTIONS, so the
            // user sees the same toast and the screen still closes.
            onPaymentError(Checkout.INVALID_OPTIONS, e.getMessage());
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        Intent intent = new Intent(this, PaymentSuccessActivity.class);
        // The order's own reference is handed on under the key ORDERID, not the Razorpay payment
        // id this method receives.
        intent.putExtra("ORDERID", getIntent().getStringExtra(EXTRA_ORDER_REFERENCE));
        startActivity(intent);
        // Finishing before the next screen shows keeps Back from returning to this window-less
        // host.
        finish();
    }

    @Override
    public void onPaymentError(int code, String response) {
        Toast.makeText(this, "Payment not completed: " + response, Toast.LENGTH_LONG).show();
        // The shown text is the gateway's response or, for bad options, the JSONException message.
        finish();
    }
}
