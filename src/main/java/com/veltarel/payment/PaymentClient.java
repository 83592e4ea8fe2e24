/*
 * Fetches the server's record of one recharge order and hands it over only when it is paid. start
 * builds the service, sends the saved API token as a Bearer header and enqueues the call. The
 * ApiCallback overrides then split the outcome into a receipt, a server message, or a fixed error
 * toast.
 */
package com.veltarel.payment;

import android.content.Context;
import android.widget.Toast;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.SuccessPayment;
import com.veltarel.util.AppUtils;

import retrofit2.Response;

/**
 * Looks up what the server recorded for a recharge order (api/recharge/devices). Only a paid order
 * (status 1) becomes a receipt; for any other the server's message is shown.
 */
public class PaymentClient {

    /**
     * orderId is the order reference from the earlier initiate call; each call creates its own
     * service instance.
     */
    public void start(final Context context, String orderId, final PaymentCallback callback) {
        FleetService service = ApiClient.createService(FleetService.class);
        service.verifyRecharge("Bearer " + AppUtils.getApiToken(context), orderId).enqueue(new ApiCallback<SuccessPayment>(context, true) {
            @Override
            protected void onSuccess(Response<SuccessPayment> response) {
                // Any status other than 1 shows the server's message and never reaches the
                // callback, so the caller hears nothing about an unpaid order.
                if (response.body().getStatus() == 1)
                    callback.onPaymentSuccess(response.body());
                else
                    Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onApiError(Response<SuccessPayment> error) {
                // API errors and network failures show the same toast, and neither calls the
                // callback.
                Toast.makeText(context, "Could not load the payment details", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onNetworkFailure(Throwable throwable) {
                Toast.makeText(context, "Could not load the payment details", Toast.LENGTH_LONG).show();
            }
        });
    }
}
