/*
 * Single-method callback; PaymentClient calls it only for an order whose status is 1.
 */
package com.veltarel.payment;

import com.veltarel.model.SuccessPayment;

/**
 * Gets the recorded payment of an order that PaymentClient looked up, on the main thread.
 */
public interface PaymentCallback {
    void onPaymentSuccess(SuccessPayment payment);
}
