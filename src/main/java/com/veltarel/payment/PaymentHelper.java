/*
 * Starts a recharge payment in two steps. A helper is built for one gateway name; start sends the
 * order to the server first, and only after a successful reply opens RazorpayCheckoutActivity with
 * the order's reference, key, gateway order id, amount and currency code. The name check happens
 * in start, so an unsupported gateway sends no request.
 */
package com.veltarel.payment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Gateway;
import com.veltarel.model.InitPayment;
import com.veltarel.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Pays a recharge through the gateway the user chose: the server records the order
 * (api/recharge/initiate), then the gateway's checkout takes the payment (RazorpayCheckoutActivity
 * reports its answer). Razorpay is the only gateway the app has a checkout for.
 */
public class PaymentHelper {

    /**
     * Compared exactly, without changing case.
     */
    private static final String RAZORPAY = "razorpay";

    private final String gatewayName;

    /**
     * Private, so instances come only from forGateway.
     */
    private PaymentHelper(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    /**
     * gatewayName is the lower-cased gateway name.
     */
    public static boolean isKnownGateway(String gatewayName) {
        // Case-sensitive: "razorpay" gives true, while "Razorpay" gives false unless the caller
        // has lowered it.
        return RAZORPAY.equals(gatewayName);
    }

    /**
     * Accepts any name, even an unsupported one; the check is left to start.
     */
    public static PaymentHelper forGateway(String gatewayName) {
        return new PaymentHelper(gatewayName);
    }

    /**
     * deviceIds holds the "device_ids[i]" fields of the vehicles paid for.
     */
    public void start(final Activity activity, Gateway gateway, int planId, final double amount, String currency,
                      final String currencyCode, Map<String, String> deviceIds) {
        // An unsupported gateway shows a toast with the gateway's display name and returns before
        // any request is made.
        if (!isKnownGateway(gatewayName)) {
            Toast.makeText(activity, "Payment through " + gateway.getName() + " is not available", Toast.LENGTH_LONG).show();
            return;
        }
        FleetService service = ApiClient.createService(FleetService.class);
        // The map is copied into a new HashMap<String, Object> for the request, so later changes
        // to the caller's map do not reach it.
        service.initiateRecharge("Bearer " + AppUtils.getApiToken(activity), gateway.getId(), planId, amount, currency,
                currencyCode, new HashMap<String, Object>(deviceIds)).enqueue(new ApiCallback<InitPayment>(activity, true) {
            @Override
            protected void onSuccess(Response<InitPayment> response) {
                // The three order values come from the server's reply.
                InitPayment order = response.body();
                Intent intent = new Intent(activity, RazorpayCheckoutActivity.class);
                intent.putExtra(RazorpayCheckoutActivity.EXTRA_ORDER_REFERENCE, order.getOrder_reference_no());
                intent.putExtra(RazorpayCheckoutActivity.EXTRA_KEY, order.getKey());
                intent.putExtra(RazorpayCheckoutActivity.EXTRA_PG_ORDER_ID, order.getPg_order_id());
                // amount and currencyCode are the caller's values, not the server's, and must be
                // final for this anonymous class to capture them.
                intent.putExtra(RazorpayCheckoutActivity.EXTRA_AMOUNT, amount);
                intent.putExtra(RazorpayCheckoutActivity.EXTRA_CURRENCY_CODE, currencyCode);
                // The helper's work ends here; the outcome is reported by the checkout activity.
                activity.startActivity(intent);
            }

            @Override
            protected void onApiError(Response<InitPayment> error) {
                // Failures only show a toast, with the same text for API and network errors, and
                // no checkout is opened.
                Toast.makeText(activity, "The payment could not be started", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onNetworkFailure(Throwable throwable) {
                Toast.makeText(activity, "The payment could not be started", Toast.LENGTH_LONG).show();
            }
        });
    }
}
