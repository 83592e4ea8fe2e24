/*
 * Lets the user block or unblock a vehicle's engine with a switch guarded by the account password.
 * Flipping the switch opens a password dialog. Confirming re-authenticates with the stored user
 * name and that password. Only a successful login for a vehicle with a SIM number sends "fuel_off"
 * (switch on) or "fuel_on" (switch off) to the device. A cancel or failure along the way calls
 * restoreSwitch. The vehicle comes from the intent's "device" parcelable, and its blocked flag
 * sets the switch's first position.
 */
package com.veltarel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.User;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import com.google.gson.JsonObject;

import es.dmoral.toasty.Toasty;

import retrofit2.Response;

public class LockActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Checked means blocked. While a request is running, the switch's position is the only record
     * of the state that was asked for.
     */
    Switch engineSwitch;
    private Vehicle vehicle;
    /**
     * 1 for a block request, 0 for unblock. showPasswordDialog receives the value as an argument,
     * so a running request does not read this field again.
     */
    int engineState;

    /**
     * state selects the device command once login succeeds: 1 leads to "fuel_off" and 0 to
     * "fuel_on".
     */
    private void sendPasswordCommand(String userName, String password, final int state) {
        FleetService service = ApiClient.createService(FleetService.class);

        // Any failure says so and puts the switch back: a network failure, an API error (a wrong
        // password) or a refused login.
        service.authenticate(userName, password, "", "", "", "", 50, AppUtils.getAndroidId(this), "fleethuntneo", getPackageName(), "android").enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onNetworkFailure(Throwable throwable) {
                Toasty.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                restoreSwitch();
            }

            @Override
            public void onSessionExpired() {
                restoreSwitch();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject json = response.body();
                if (AppUtils.hasValidField(json, "message"))
                    Toast.makeText(getBaseContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                restoreSwitch();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {

                JsonObject json = response.body();

                if (AppUtils.isSuccessResponse(json, getApplicationContext())) {

                    // A vehicle whose SIM number is missing or only blanks gets no command, and
                    // the switch goes back.
                    if (vehicle.getSim_number() == null || vehicle.getSim_number().trim().length() <= 0) {
                        Toast.makeText(getBaseContext(), "Command not sent", Toast.LENGTH_SHORT).show();
                        restoreSwitch();
                    } else {
                        if (state == 1) {
                            sendDeviceCommand(LockActivity.this, vehicle.getId(), "fuel_off");
                        } else if (state == 0) {
                            sendDeviceCommand(LockActivity.this, vehicle.getId(), "fuel_on");
                        }
                    }

                } else {
                    if (AppUtils.hasValidField(json, "message"))
                        Toast.makeText(getBaseContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    restoreSwitch();
                }

            }

        });
    }

    /**
     * Puts the switch back to the state the vehicle still has, with the listener detached so no
     * password dialog opens for it.
     */
    private void restoreSwitch() {
        engineSwitch.setOnCheckedChangeListener(null);
        // Flips relative to the current position, so it must run only once per failed attempt; a
        // second call would set the switch to the requested state again.
        engineSwitch.setChecked(!engineSwitch.isChecked());
        engineSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Both directions ask for the password; only the state passed on differs.
        if (isChecked) {
            engineState = 1;
            showPasswordDialog(engineState);
        } else {
            engineState = 0;
             showPasswordDialog(engineState);
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {

        super.onCreate(savedState);
        setContentView(R.layout.activity_lock);

        // The saved-instance bundle is replaced by the intent extras after super.onCreate has used
        // it. The extras must hold a Vehicle under "device".
        savedState = getIntent().getExtras();

        vehicle = savedState.getParcelable("device");

        engineSwitch = (Switch) findViewById(R.id.engine_access_switch);

        // Set before the listener is attached, so the initial position opens no dialog.
        engineSwitch.setChecked(vehicle.getBlocked() == 1);

        engineSwitch.setOnCheckedChangeListener(this);

    }

    public void showPasswordDialog(final int state) {


        final View dialogView = LayoutInflater.from(LockActivity.this).inflate(R.layout.dialog_password, null);


        AlertDialog.Builder builder = new AlertDialog.Builder(LockActivity.this);

        final TextView passwordInput = (TextView) dialogView.findViewById(R.id.txt_password);
        final TextView confirmButton = (TextView) dialogView.findViewById(R.id.txt_ok);
        final TextView cancelButton = (TextView) dialogView.findViewById(R.id.txt_cancel);

        builder.setView(dialogView);


        final AlertDialog dialog = builder.create();
        // Back or a tap outside cancels the dialog, which puts the switch back as Cancel does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                restoreSwitch();
            }
        });
        dialog.show();


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty password shows a toast and keeps the dialog open, with the switch still
                // flipped.
                if(AppUtils.validateTextNotEmpty(passwordInput, getApplicationContext(), "Please Enter Password")) {

                    // dismiss() does not invoke the cancel listener, so the switch is not restored
                    // here.
                    dialog.dismiss();
                    User user = AppUtils.getUser(LockActivity.this, AppUtils.getApiToken(getApplicationContext()));
                    String userName = "";
                    // Without a stored user no request is made.
                    if (user != null) {
                        userName = user.getUser_name();
                        sendPasswordCommand(userName, passwordInput.getText().toString(), state);
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same steps as restoreSwitch. The dismiss() that follows does not fire onCancel,
                // so the switch is flipped back only once.
                engineSwitch.setOnCheckedChangeListener(null);
                engineSwitch.setChecked(!engineSwitch.isChecked());
                engineSwitch.setOnCheckedChangeListener(LockActivity.this);
                dialog.dismiss();

            }
        });



    }

    /**
     * Sends the command with the bearer token. Only a success response shows a confirmation; any
     * failure shows its message and puts the switch back.
     */
    public void sendDeviceCommand(final Context context, final int deviceId, final String command) {

        FleetService service = ApiClient.createService(FleetService.class);

        service.sendCommand("Bearer " + AppUtils.getApiToken(context), deviceId, command, AppUtils.getAndroidId(context)).enqueue(new ApiCallback<JsonObject>(context, true, false) {
            @Override
            protected void onNetworkFailure(Throwable throwable) {
                Toasty.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                restoreSwitch();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject json = response.body();
                if (AppUtils.hasValidField(json, "message"))
                    Toasty.error(LockActivity.this, json.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                else
                    Toasty.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                restoreSwitch();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {

                JsonObject json = response.body();
                // On success the switch keeps its new position.
                if (AppUtils.isSuccessResponse(json, LockActivity.this)) {

                    // When "send_sms" is 1, a plain Toast is shown; otherwise es.dmoral.toasty.Toasty is used.
                    // In both branches the server "message" wins over the default text.
                    if (AppUtils.hasValidField(json, "send_sms") && json.get("send_sms").getAsInt() == 1) {

                        if (AppUtils.hasValidField(json, "message"))
                            Toast.makeText(getBaseContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getBaseContext(), "Command sent.", Toast.LENGTH_SHORT).show();

                    }
                    else {

                        if (AppUtils.hasValidField(json, "message"))
                            Toasty.success(LockActivity.this, json.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                        else
                            Toasty.success(LockActivity.this, "Command Sent.", Toast.LENGTH_SHORT, true).show();

                    }


                } else {
                    // A reply that does not count as success gets the generic text, and the switch
                    // is reverted.
                    Toasty.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                    restoreSwitch();
                }


            }

        });
    }
}
