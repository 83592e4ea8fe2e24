/*
 * Signs in one more account on this device. It collects a username and password, sends them to the
 * server chosen in the country spinner, and on success saves the user and closes the screen.
 * Picking a country at once rewrites both the saved base URL and ApiClient's base URL, so the
 * login request goes to that server. onDestroy puts back the URL read in onCreate unless
 * loginSucceeded was set. A single progress dialog is reused across attempts: callbacks hide it
 * and onDestroy dismisses it.
 */
package com.veltarel.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.adapter.CountryCodeAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.google.android.material.snackbar.Snackbar;

import com.google.gson.JsonObject;

import retrofit2.Response;

/**
 * Overrides showProgressDialog with its own reused dialog, which hideProgressDialog below only
 * hides.
 */
public class AddAccountActivity extends BaseActivity implements View.OnClickListener {

    Spinner countrySpinner;
    Button loginButton;
    TextView usernameText, passwordText, showToggleText;
    /**
     * Separate from BaseActivity's private dialog field; created on first use and kept for later
     * attempts.
     */
    private ProgressDialog progressDialog;
    /**
     * The base URL in effect when the screen opened, which onDestroy restores.
     */
    String savedBaseUrl;

    /**
     * Set only in the success branch of the login callback and read in onDestroy.
     */
    boolean loginSucceeded = false;

    /**
     * The dialog is shown before the request, and each callback branch hides it. The trailing
     * arguments passed to authenticate are fixed values sent as they stand.
     */
    private void addAccount(String username, String password, String user_type, String role, String fleet_account, String branch) {
        showProgressDialog("Please wait...");
        Log.i("LoginBaseUrl>>>>>>", AppUtils.getBaseUrl(this));
        FleetService mService = ApiClient.createService(FleetService.class);
        final String deviceId = AppUtils.getDeviceId(this);
        // The service is built after any spinner change, so the request uses the base URL last
        // chosen there.
        mService.authenticate(username, password, user_type, role, fleet_account, branch, 50, deviceId, "demotracker", getPackageName(), "android").enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onNetworkFailure(Throwable t) {
                hideProgressDialog();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                hideProgressDialog();
                JsonObject json = response.body();

                // The server's message is shown only when hasValidField accepts the "message"
                // member.
                if (AppUtils.hasValidField(json, "message")) {
                    Toast.makeText(AddAccountActivity.this.getApplicationContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {

                hideProgressDialog();
                JsonObject json = response.body();


                // An HTTP success can still be a refused login; isSuccessResponse reads the body
                // to decide.
                if (AppUtils.isSuccessResponse(json, AddAccountActivity.this.getApplicationContext())) {
                    AppUtils.setLoggedIn(AddAccountActivity.this.getApplicationContext());

                    // Rebuilt from the request actually sent as scheme, "://", host and "/", so
                    // path and port are dropped; saveUser receives it with the JSON.
                    String url = response.raw().request().url().scheme() + "://" + response.raw().request().url().host() + "/";
                    AppUtils.saveUser(AddAccountActivity.this.getApplicationContext(), json, url, false);
                    // Set before finish so that onDestroy keeps the newly chosen server.
                    loginSucceeded = true;
                    if (AppUtils.hasValidField(json, "message")) {
                        Toast.makeText(AddAccountActivity.this.getApplicationContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                    finish();

                } else {
                    if (AppUtils.hasValidField(json, "message")) {
                        Toast.makeText(AddAccountActivity.this.getApplicationContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }


    @Override
    public void onClick(View view) {
        // Only the login button is registered with this listener; the show/hide label has its own.
        if (view.getId() == R.id.btn_login) {
            if (AppUtils.isNetworkConnected(this)) {
                boolean validUsername = validateRequiredField(usernameText, getApplicationContext(), "Please Enter Username");
                // The password is checked only after the username passes, so one tap shows at most
                // one toast.
                boolean validPassword = false;
                if (validUsername)
                    validPassword = validateRequiredField(passwordText, getApplicationContext(), "Please Enter Password");

                if (validUsername && validPassword) {
                    // Both values are trimmed; user type, role, fleet account and branch are
                    // passed as null.
                    addAccount(usernameText.getText().toString().trim(), passwordText.getText().toString().trim(), null, null, null, null);
                }
            } else {
                // Without a connection no request is made, and the snackbar is attached to the
                // window's root view.
                showNICSnackbar(getWindow().getDecorView().getRootView());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        // Read before the spinner listener is attached, because selecting an item overwrites the
        // saved URL.
        savedBaseUrl = AppUtils.getBaseUrl(this);
        countrySpinner = (Spinner) findViewById(R.id.credentailsDeviceSpinner);
        CountryCodeAdapter countryAdapter = new CountryCodeAdapter(this, getResources().getStringArray(R.array.country_array), false);
        countrySpinner.setAdapter(countryAdapter);


        // A Spinner also reports its initial selection once laid out, so the server can switch as
        // soon as the screen opens.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // India and Philippines use the default server, all other countries the Canadian one
                String currentCountry = (String) countrySpinner.getItemAtPosition(position);
                if (currentCountry.equals("India") || currentCountry.equals("Philippines")) {
                    // Saving persists the choice, and changeBaseUrl makes the next createService
                    // use it.
                    AppUtils.saveBaseUrl(AddAccountActivity.this, AppUtils.getBaseUrlForCountry(AddAccountActivity.this, "base_url"));
                    ApiClient.changeBaseUrl(AppUtils.getBaseUrlForCountry(AddAccountActivity.this, "base_url"));

                } else {

                    AppUtils.saveBaseUrl(AddAccountActivity.this, AppUtils.getBaseUrlForCountry(AddAccountActivity.this, "base_url_canada"));
                    ApiClient.changeBaseUrl(AppUtils.getBaseUrlForCountry(AddAccountActivity.this, "base_url_canada"));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        usernameText = (TextView) findViewById(R.id.tv_username);
        passwordText = (TextView) findViewById(R.id.tv_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        showToggleText = (TextView) findViewById(R.id.tv_show);
        showToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The label doubles as state: "show" in any case means the text is masked, and a
                // null transformation reveals it.
                if (showToggleText.getText().toString().equalsIgnoreCase("show")) {
                    passwordText.setTransformationMethod(null);
                    showToggleText.setText("Hide");
                } else {
                    showToggleText.setText("Show");
                    passwordText.setTransformationMethod(new PasswordTransformationMethod());

                }

            }
        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is only ever hidden, so its window is released here.
        if (progressDialog != null)
            progressDialog.dismiss();

        // Restore the previous server when no account was added
        if (!loginSucceeded) {
            AppUtils.saveBaseUrl(AddAccountActivity.this, savedBaseUrl);
            ApiClient.changeBaseUrl(savedBaseUrl);
        }
    }

    @Override
    public void showNICSnackbar(View view) {
        Snackbar snackbar = Snackbar
                .make(view, "No Internet Connection", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundResource(R.color.material_red_700);
        snackbar.show();
    }

    @Override
    protected void showProgressDialog(String text) {
        // Created lazily and made non-cancelable, so the user cannot close it while a login is
        // running; only the callbacks hide it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    /**
     * Whitespace-only input trims to empty and counts as missing, which shows errorMessage and
     * returns false.
     */
    protected boolean validateRequiredField(TextView view, Context context, String errorMessage) {
        String text = view.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Hiding keeps the dialog object for the next attempt; onDestroy dismisses it.
            progressDialog.hide();
        }
    }
}
