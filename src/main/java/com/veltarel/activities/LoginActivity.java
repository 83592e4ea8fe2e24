/*
 * Signs a user in and sends users who are already signed in on to their start screen. At startup
 * it registers a crash-report hook that tags reports with the stored user name. It then opens the
 * start screen from stored preferences or, when signed out, saves the default server URL. A
 * country spinner picks the server for later requests. The login button checks connectivity and
 * non-empty fields before login calls the authenticate API; on success login stores the user and
 * the server root and opens the main screen. The legal line links to LegalActivity with the terms
 * or privacy URL.
 */
package com.veltarel.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bugsnag.android.BeforeNotify;
import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Error;
import com.veltarel.adapter.CountryCodeAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.User;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.dialog.ForgotPasswordDialog;
import com.google.android.material.snackbar.Snackbar;

import com.google.gson.JsonObject;

import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener  {

    TextView legalText, usernameField, passwordField, forgotPasswordLink, showPasswordToggle;
    Button loginButton;

    /**
     * Created on first use and reused afterwards; hideProgress only hides it.
     */
    private ProgressDialog progressDialog;
    Spinner countrySpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_login);

        // Runs before each crash report. The tab is added only when a token and a matching user
        // are stored; returning true lets the report be sent.
        Bugsnag.beforeNotify(new BeforeNotify() {
            @Override
            public boolean run(Error report) {
                if(AppUtils.getApiToken(getApplicationContext()) != null) {
                    User user = AppUtils.getUser(LoginActivity.this, AppUtils.getApiToken(getApplicationContext()));

                    if (user != null)
                        report.addToTab("User", "User Name", user.getName());
                }
                return true;
            }
        });

        // This block does not return, so the rest of onCreate runs in both branches.
        if(AppUtils.isLoggedIn(getBaseContext())){

            Log.i("LoginBaseUrl>>>>>>1",AppUtils.getBaseUrl(this));

            JsonObject preferences = AppUtils.getPrefObject(JsonObject.class, this, "preferences", null);
            // Passes the stored preferences when present and null otherwise.
            if (preferences != null)
                AppUtils.openStartScreen(LoginActivity.this, preferences);
            else
                AppUtils.openStartScreen(LoginActivity.this, null);
        } else{
            // When signed out, the URL stored for "base_url" becomes the starting server.
            AppUtils.saveBaseUrl(LoginActivity.this,AppUtils.getBaseUrlForCountry(this, "base_url"));
        }

        countrySpinner = (Spinner)findViewById(R.id.credentailsDeviceSpinner);

        String[] countryArray = getResources().getStringArray(R.array.country_array);

        CountryCodeAdapter countrySpinnerAdapter = new CountryCodeAdapter(this, countryArray, false);
        countrySpinner.setAdapter(countrySpinnerAdapter);

        // A Spinner also reports its initial selection, so the first entry's server is applied at
        // startup.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                String selectedCountry = (String) countrySpinner.getItemAtPosition(pos);

                // India and Philippines use the "base_url" server; every other country uses
                // "base_url_canada". For a signed-in user neither branch changes anything.
                if (selectedCountry.equals("India") || selectedCountry.equals("Philippines")) {
                    if(!AppUtils.isLoggedIn(LoginActivity.this)) {
                        AppUtils.saveBaseUrl(LoginActivity.this, AppUtils.getBaseUrlForCountry(LoginActivity.this, "base_url"));
                        // Saves the preference and switches the live client, so the next
                        // createService call targets the chosen server.
                        ApiClient.changeBaseUrl(getResources().getString(R.string.base_url));
                    }
                } else {
                    if(!AppUtils.isLoggedIn(LoginActivity.this)) {
                        AppUtils.saveBaseUrl(LoginActivity.this, AppUtils.getBaseUrlForCountry(LoginActivity.this, "base_url_canada"));
                        ApiClient.changeBaseUrl(getResources().getString(R.string.base_url_canada));
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        forgotPasswordLink = (TextView) findViewById(R.id.tv_forgot);
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotPasswordDialog dialog = new ForgotPasswordDialog(LoginActivity.this);
                dialog.show();
            }
        });

        usernameField = (TextView) findViewById(R.id.tv_username);
        passwordField = (TextView) findViewById(R.id.tv_password);

        showPasswordToggle = (TextView) findViewById(R.id.tv_show);
        showPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the label case-insensitively. A null transformation shows the password
                // as plain text, and a new PasswordTransformationMethod masks it again.
                if (showPasswordToggle.getText().toString().equalsIgnoreCase("show")) {
                    showPasswordToggle.setText("Hide");
                    passwordField.setTransformationMethod(null);
                } else {
                    showPasswordToggle.setText("Show");
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        legalText = (TextView) findViewById(R.id.txt_legal);
        setupLegalText(legalText);

    }

    /**
     * Each span's start is computed from the current length right after its text is appended. The
     * intro text is 32 characters long, so the terms link covers 32 to 49. After " & " the text is
     * 52 long, so the privacy link covers 52 to 66.
     */
    private void setupLegalText(TextView legalText) {

        SpannableStringBuilder spanTxt = new SpannableStringBuilder("By logging in, you agree to our ");
        spanTxt.append("Term & Conditions");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(LoginActivity.this, LegalActivity.class);
                intent.putExtra("url", LoginActivity.this.getResources().getString(R.string.url_legal_terms));
                LoginActivity.this.startActivity(intent);

            }
        }, spanTxt.length() - "Term & Conditions".length(), spanTxt.length(), 0);

        spanTxt.append(" & ");
        spanTxt.setSpan(new ForegroundColorSpan(Color.WHITE), 51, spanTxt.length(), 0);
        spanTxt.append("Privacy Policy");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(LoginActivity.this, LegalActivity.class);
                intent.putExtra("url", LoginActivity.this.getResources().getString(R.string.url_legal_privacy));
                LoginActivity.this.startActivity(intent);

            }
        }, spanTxt.length() - "Privacy Policy".length(), spanTxt.length(), 0);

        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        legalText.setMovementMethod(LinkMovementMethod.getInstance());
        legalText.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    /**
     * fname, lname, mobile and email are passed through unchanged; the login button passes null
     * for all four.
     */
    private void login(String userName, String password, String fname, String lname, String mobile, String email) {

        showProgress("Please wait...");

        Log.i("LoginBaseUrl>>>>>>", AppUtils.getBaseUrl(this));

        FleetService service = ApiClient.createService(FleetService.class);
        // Sends the device id, the fixed 50, "fleethuntneo", the package name and "android" along
        // with the credentials.
        service.authenticate(userName, password, fname, lname, mobile, email, 50, AppUtils.getDeviceId(this), "fleethuntneo", getPackageName(), "android").enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onNetworkFailure(Throwable throwable) {
                // A network failure only hides the spinner; no message is shown.
                hideProgress();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                hideProgress();
                JsonObject json = response.body();
                if (AppUtils.hasValidField(json, "message"))
                    Toast.makeText(getApplicationContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {

                hideProgress();

                JsonObject json = response.body();

                if (AppUtils.isSuccessResponse(json, getApplicationContext())) {

                    AppUtils.setLoggedIn(getApplicationContext());

                    String url = response.raw().request().url().scheme() + "://" + response.raw().request().url().host() + "/";

                    AppUtils.saveUser(getApplicationContext(), json, url, false);

                    if (AppUtils.hasValidField(json, "message"))
                        Toast.makeText(getApplicationContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT).show();

                    // An unsuccessful reply only shows the server message, when there is one.
                    AppUtils.openScreen(LoginActivity.this, "main");
                }
                else if (AppUtils.hasValidField(json, "message"))
                    Toast.makeText(getApplicationContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_login) {
            if (AppUtils.isNetworkConnected(LoginActivity.this)) {

                // && stops at the first empty field, so only one toast appears. Both values are
                // trimmed before sending, so spaces around the password are dropped.
                if (validateField(usernameField, getApplicationContext(), "Please Enter Username") &&
                        validateField(passwordField, getApplicationContext(), "Please Enter Password")) {
                    login(usernameField.getText().toString().trim(), passwordField.getText().toString().trim(), null, null, null, null);
                }
            } else
                showNICSnackbar(getWindow().getDecorView().getRootView());
        }
    }

    /**
     * Trims before checking, so whitespace-only input counts as empty and shows errorMessage.
     */
    protected boolean validateField(TextView editText, Context context, String errorMessage) {

        String text = editText.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            return false;
        } else
            return true;
    }

    protected void hideProgress() {
        // hide() keeps the dialog so showProgress can show it again.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.hide();
    }

    /**
     * A long red Snackbar shown on the given view when there is no connection.
     */
    public void showNICSnackbar(View view) {

        Snackbar snackbar = Snackbar
                .make(view, "No Internet Connection", Snackbar.LENGTH_LONG);

        snackbar.getView().setBackgroundResource(R.color.material_red_700);

        snackbar.show();
    }

    protected void showProgress(String message) {
        // Built once, in spinner style and not cancelable, so Back cannot close it while a request
        // runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }

        // The message is replaced on every call.
        progressDialog.setMessage(message);
        progressDialog.show();
    }


}
