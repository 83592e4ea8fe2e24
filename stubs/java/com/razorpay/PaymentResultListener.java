// Stand-in for Razorpay's Android checkout SDK (com.razorpay:checkout), interface
// PaymentResultListener: the activity that opens Checkout gets the payment's answer through it.
// The SDK cannot be had here; see Checkout for what the stand-in answers.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
