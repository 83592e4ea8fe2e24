/*
 * Sorts each Retrofit reply for subclasses into onSuccess, onApiError or onNetworkFailure. A 2xx
 * body that is a JSON object, or serializes through Gson to one, with error true counts as an API
 * error, and code 101 in it is handled as an ended session. A 401 reply clears stored preferences
 * and opens LoginActivity.
 */
package com.veltarel.api;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.veltarel.activities.LoginActivity;
import com.veltarel.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {

    private Context context;
    /**
     * Affects only error code 101; a 401 opens login whatever this is.
     */
    private boolean redirectToLogin;

    public ApiCallback(Context context, boolean redirectToLogin) {
        this.context = context;
        this.redirectToLogin = redirectToLogin;
    }

    /**
     * The third argument is unused, so this acts like the two-argument constructor.
     */
    public ApiCallback(Context context, boolean redirectToLogin, boolean ignored) {
        this.context = context;
        this.redirectToLogin = redirectToLogin;
    }

    /**
     * Empty hook for subclasses; it runs after the code 101 handling in both branches.
     */
    public void onSessionExpired() {

    }

    private void handleJsonResponse(Response<T> response, JsonObject jr) {
        // Only an error member that reads as true counts as a failure; a missing or false error
        // sends the reply to onSuccess.
        if (jr.get("error") != null && jr.get("error").getAsBoolean()) {
            JsonElement codeElement = jr.get("code");
            // For example, error true with code 101 ends the session, while error true with code 5
            // or with no code goes to onApiError.
            if (codeElement != null && codeElement.getAsInt() == 101) {
                // Login opens in a fresh task, as for a 401, so Back can't return to the ended
                // session.
                if (redirectToLogin) {
                    AppUtils.clearPreferences(context);
                    context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else
                    Toast.makeText(context, "Invalid username/password", Toast.LENGTH_LONG).show();

                onSessionExpired();
            } else {
                onApiError(response);
            }
        } else {
            onSuccess(response);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            T body = response.body();
            // A null body fails instanceof, and Gson turns it into JsonNull, so it reaches
            // onSuccess. Typed bodies are checked for error only after conversion to a tree.
            if (body instanceof JsonObject) {
                handleJsonResponse(response, (JsonObject) body);
            } else {
                JsonElement j = new Gson().toJsonTree(body);
                if (j.isJsonObject()) {
                    handleJsonResponse(response, j.getAsJsonObject());
                } else {
                    onSuccess(response);
                }
            }
        } else {
            // A 401 clears preferences and opens login in a fresh task, and onApiError still runs
            // afterwards.
            if (response.code() == 401) {
                Toast.makeText(context, "Oops.. something went wrong", Toast.LENGTH_LONG).show();
                AppUtils.clearPreferences(context);
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
            onApiError(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Transport failures such as timeouts arrive here; the error and its cause are printed
        // before onNetworkFailure.
        t.printStackTrace();
        if (t.getCause() != null) {
            t.getCause().printStackTrace();
        }
        onNetworkFailure(t);
    }

    protected abstract void onNetworkFailure(Throwable throwable);

    protected abstract void onApiError(Response<T> error);

    protected abstract void onSuccess(Response<T> response);
}
