/*
 * Sends device-service changes and alert-setting toggles to the fleet API as asynchronous Retrofit
 * calls, and confirms success with a toast. Each method creates a FleetService, enqueues one
 * request with an ApiCallback bound to the caller's context, and shows a message only when the
 * response body has status 1. The failure overrides here add no visible handling.
 */
package com.veltarel.util;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonObject;

import es.dmoral.toasty.Toasty;

import retrofit2.Response;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;

public class RemoteCommands {
  public RemoteCommands() {
  }

  /**
   * A deviceId of 0 creates a new service through addDeviceService; any other id updates that one.
   * The stored API token is sent with a "Bearer " prefix and the protocol is lowercased. The
   * server's own message is toasted when present.
   */
  public static void sendCommand(final Context context, int deviceId, String name, int typeId, String type, String protocol, String gprsApn, String smsNumber, String smsText, int isGlobal, int onConfigure) {

    FleetService apiService =
            ApiClient.createService(FleetService.class);

    (deviceId == 0
            ? apiService.addDeviceService("Bearer " + AppUtils.getApiToken(context), name, typeId, type, protocol.toLowerCase(), gprsApn, smsNumber, smsText, isGlobal, onConfigure, AppUtils.getAndroidId(context))
            : apiService.updateDeviceService("Bearer " + AppUtils.getApiToken(context), deviceId, name, typeId, type, protocol.toLowerCase(), gprsApn, smsNumber, smsText, isGlobal, onConfigure, AppUtils.getAndroidId(context)))
            .enqueue(new ApiCallback<JsonObject>(context, false) {
      @Override
      protected void onSuccess(Response<JsonObject> response) {
        JsonObject jr = response.body();
        if (AppUtils.isSuccessResponse(jr, context)) {

          if (AppUtils.hasValidField(jr, "message")) {
            Toast.makeText(context, jr.get("message").getAsString(), Toast.LENGTH_SHORT).show();
          }
        }
      }

      @Override
      protected void onNetworkFailure(Throwable t) {
      }

      @Override
      protected void onApiError(Response<JsonObject> response) {
      }
    });
  }

  /**
   * The apiToken is passed exactly as given, with no "Bearer " prefix added. Any value other than
   * 1 is reported as Off.
   */
  public static void sendAlertToggle(final Context context, String apiToken, int deviceId, final String name, final String mode, final int value) {

    FleetService apiService =
            ApiClient.createService(FleetService.class);

    apiService.updateAlertSetting(apiToken, deviceId, name, mode, value, AppUtils.getDeviceId(context)).enqueue(new ApiCallback<JsonObject>(context,true,false) {
      @Override
      protected void onSuccess(Response<JsonObject> response) {
        JsonObject jr = response.body();
        if (AppUtils.isSuccessResponse(jr, context)) {

          // "defence" has a fixed label. Other names have underscores turned into spaces and are
          // uppercased, e.g. "over_speed" with value 1 gives "OVER SPEED Alert On".
          if (name.equals("defence")) {
            Toasty.info(context,value == 1 ? "Anti Theft Alert On" : "Anti Theft Alert Off", Toast.LENGTH_SHORT, true).show();
          } else {
            Toasty.info(context,value == 1 ? name.replace("_", " ").toUpperCase() + " Alert On" : name.replace("_", " ").toUpperCase() + " Alert Off", Toast.LENGTH_SHORT, true).show();
          }

        }
      }

      @Override
      protected void onNetworkFailure(Throwable t) {
       String ss = t.getMessage();
      }

      @Override
      protected void onApiError(Response<JsonObject> response) {
        JsonObject jr = response.body();

      }
    });
  }
}
