// Stand-in for Razorpay's Android checkout SDK (com.razorpay:checkout), class Checkout. The real
// checkout takes the payment in Razorpay's own screens against Razorpay's servers, which this
// machine lacks, and no registry here serves the SDK. This is billing, so the stand-in never
// charges and never reports a payment by itself: every open() answers "not paid" (onPaymentError
// with PAYMENT_CANCELED), unless a test's own call to answerPaidForTest asked for a paid answer.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;
    public static final int INVALID_OPTIONS = 3;

    private static String paidPaymentIdForTest;

    /**
     * The real SDK loads its checkout assets ahead of time; there is nothing to load here.
     */
    public static void preload(Context context) {
    }

    /**
     * The real SDK checks the key with Razorpay; it is not used here.
     */
    public void setKeyID(String keyId) {
    }

    /**
     * As in the real SDK, the answer goes to the activity, which must be a PaymentResultListener,
     * after open() has returned.
     */
    public void open(Activity activity, JSONObject options) {
        // The options, amount included, are never read here; the real checkout builds its payment
        // screen from them.
        final PaymentResultListener listener = (PaymentResultListener) activity;
        final String paymentId = paidPaymentIdForTest;
        paidPaymentIdForTest = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paymentId != null) {
                    listener.onPaymentSuccess(paymentId);
                } else {
                    listener.onPaymentError(PAYMENT_CANCELED, "Payment processing cancelled by user");
                }
            }
        });
    }

    /**
     * Test hook, not part of the real SDK: the next open() answers paid with this payment id.
     */
    public static void answerPaidForTest(String paymentId) {
        paidPaymentIdForTest = paymentId;
    }
}
