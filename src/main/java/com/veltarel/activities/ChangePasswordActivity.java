/*
 * Lets a signed-in user change their password with three text fields and a button. A tap runs
 * validateForm, which clears old errors, trims each entry and stops at the first empty field or at
 * a mismatch between the new and the repeated password. Only input that passes every check reaches
 * changePassword, which sends all three values with the stored token as a Bearer header. A success
 * reply with a message shows it and closes the screen, and a non-success reply with a message
 * shows it as an error.
 */
package com.veltarel.activities;

import android.os.Bundle;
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

import es.dmoral.toasty.Toasty;

import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * All four views are declared and cast as TextView, so the layout items only need text, click
     * and error marking.
     */
    TextView changePasswordButton;
    TextView currentPasswordField;
    TextView newPasswordField;
    TextView verifyPasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        newPasswordField = (TextView) findViewById(R.id.txt_new_password);
        verifyPasswordField = (TextView) findViewById(R.id.txt_verify_password);
        currentPasswordField = (TextView) findViewById(R.id.txt_current_password);
        changePasswordButton = (TextView) findViewById(R.id.txt_change_password);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });

    }

    public void validateForm() {
        // Errors from an earlier tap are cleared first, so only the field that fails on this tap
        // stays marked.
        currentPasswordField.setError(null);
        newPasswordField.setError(null);
        verifyPasswordField.setError(null);

        String currentPassword = currentPasswordField.getText().toString().trim();
        String newPassword = newPasswordField.getText().toString().trim();
        String verifyPassword = verifyPasswordField.getText().toString().trim();

        // The checks run in order and stop at the first failure: with the current password set and
        // both new fields empty, only the new field is marked and nothing is sent.
        if (TextUtils.isEmpty(currentPassword)) {
            currentPasswordField.setError("Enter Current Password");
        } else if (TextUtils.isEmpty(newPassword)) {
            newPasswordField.setError("Enter New Password");
        } else if (TextUtils.isEmpty(verifyPassword)) {
            verifyPasswordField.setError("Enter Verify Password");
        } else if (!newPassword.equals(verifyPassword)) {
            // Both values are compared after trimming, so "secret " and "secret" count as a match,
            // and a mismatch shows as a toast rather than as a field error.
            Toasty.error(this, "Password does not match", Toast.LENGTH_SHORT, true).show();
        } else {
            changePassword(currentPassword, newPassword, verifyPassword);
        }
    }

    public void changePassword(String currentPassword, String newPassword, String verifyPassword) {
        FleetService apiService = ApiClient.createService(FleetService.class);

        // The token is read on each call and prefixed with "Bearer ". The repeated password is
        // sent as well, even though it already equals the new one.
        apiService.changePassword("Bearer " + AppUtils.getApiToken(this),
                currentPassword, newPassword, verifyPassword).enqueue(new ApiCallback<JsonObject>(this, true) {

            @Override
            protected void onSuccess(Response<JsonObject> loginResponse) {
                JsonObject response = loginResponse.body();
                // The screen closes only when the reply is a success and also carries a message,
                // so a success without one leaves it open with no feedback.
                if(AppUtils.isSuccessResponse(response, ChangePasswordActivity.this)){
                    if(AppUtils.hasValidField(response, "message")) {
                        Toasty.success(ChangePasswordActivity.this, response.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                        finish();
                    }
                }else{
                    if(AppUtils.hasValidField(response, "message")){
                        Toasty.error(ChangePasswordActivity.this, response.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                    }
                }
            }

            @Override
            protected void onApiError(Response<JsonObject> error) {

            }

            @Override
            protected void onNetworkFailure(Throwable failure) {

            }
        });
    }

}
