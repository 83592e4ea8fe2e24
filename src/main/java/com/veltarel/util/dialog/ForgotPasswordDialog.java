/*
 * Prompts for an email address and asks the server to start a password reset for it. show()
 * inflates the form. Cancel only closes it. Send checks that the field is not blank, enqueues
 * FleetService.forgotPassword with the stored API token as a bearer header, and closes the dialog
 * without waiting for the reply. Whichever callback runs later shows the server's "message" field
 * as a toast when it is present, using the context kept from the constructor.
 */
package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import com.google.gson.JsonObject;

import retrofit2.Response;

public class ForgotPasswordDialog {
    private Context context;
    private Dialog dialog;
    private TextView emailInput;

    public ForgotPasswordDialog(Context context) {
        this.context = context;
    }

    /**
     * Trims before testing, so an entry of only spaces counts as empty; on failure msg is toasted
     * and false is returned.
     */
    protected boolean validateNotEmpty(TextView textView, Context mContext, String msg) {
        String text = textView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Needs show() to have run first, since dialog is only created there.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
        }

        dialog.setContentView(R.layout.dialog_forgot_password);

        // Touches outside the window do not close it, so the dialog ends only through the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        emailInput = (TextView) dialog.findViewById(R.id.txt_email);

        TextView cancelbutton = (TextView) dialog.findViewById(R.id.cancel_btn);
        TextView addbutton = (TextView) dialog.findViewById(R.id.add_btn);

        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        addbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateNotEmpty(emailInput, context, "Please Enter Email Address")) {
                    String email = emailInput.getText().toString();

                    FleetService fleetService = ApiClient.createService(FleetService.class);
                    // The call is asynchronous: enqueue returns at once, and the callbacks run
                    // after the dismiss below has already closed the dialog.
                    fleetService.forgotPassword("Bearer " + AppUtils.getApiToken(context), email)
                            .enqueue(new ApiCallback<JsonObject>(context, true) {
                        @Override
                        protected void onNetworkFailure(Throwable t) {
                            ForgotPasswordDialog.this.dismiss();
                        }

                        @Override
                        protected void onApiError(Response<JsonObject> response) {
                            ForgotPasswordDialog.this.dismiss();

                            JsonObject jo = response.body();
                            if (AppUtils.hasValidField(jo, "message")) {
                                String msg = jo.get("message").getAsString();
                                Toast.makeText(ForgotPasswordDialog.this.context, msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        protected void onSuccess(Response<JsonObject> response) {
                            // Errors while reading the body, such as a "message" that is not a
                            // primitive, are logged rather than thrown.
                            try {
                                JsonObject jo = response.body();
                                if (AppUtils.hasValidField(jo, "message")) {
                                    String msg = jo.get("message").getAsString();
                                    Toast.makeText(ForgotPasswordDialog.this.context, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    dismiss();
                }
            }
        });

    }
}
