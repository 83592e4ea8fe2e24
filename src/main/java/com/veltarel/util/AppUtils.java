/*
 * Gathers static helpers for the app's session, formatting, device details and map-marker drawing.
 * Session state lives in one private SharedPreferences file: a "users" JSON map keyed by API
 * token, plus the active "api_token", the "base_url" and a login flag. saveUser, removeUser and
 * refreshSession keep these values in step and point ApiClient at the active base URL. logoutUser
 * wipes the whole file only after the server confirms. registerDevice and logoutUser enqueue
 * Retrofit calls whose callbacks run later and read the same preferences, while the marker helpers
 * look drawables up by name, rasterize them and scale them to fit a box.
 */
package com.veltarel.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.veltarel.VeltaRelApplication;
import com.veltarel.UpdateDialog;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.User;
import com.veltarel.neo.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class AppUtils {
  public AppUtils() {
  }

  /**
   * Returns the Settings.Secure ANDROID_ID; getDeviceId returns the same value, and both are sent
   * to the API as the device id.
   */
  public static String getAndroidId(Context context){
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * DecimalFormat with pattern "0.00" always gives two fraction digits and at least one integer
   * digit, e.g. 3 gives "3.00" and 0.5 gives "0.50"; the decimal separator follows the default
   * locale.
   */
  public static String formatDecimal(double amount) {
    DecimalFormat formatter = new DecimalFormat("0.00");
    return formatter.format(amount);
  }

  /**
   * Two decimals followed by the unit, e.g. 2.5 gives "2.50 km".
   */
  public static String formatDistance(double distanceKm) {
    return formatDecimal(distanceKm) + " km";
  }

  /**
   * Null, empty or blank input returns 0.0 without parsing. Text that Double.valueOf rejects also
   * yields 0.0 after its stack trace is printed, so callers cannot tell "0" from bad input.
   */
  public static Double toDouble(Object obj) {
    Double dblNumber = 0.0;
    String strNumber = toTrimmedString(obj);
    if ("".equals(strNumber)) {
      return dblNumber;
    }
    try {
      dblNumber = Double.valueOf(strNumber);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return dblNumber;
  }

  public static String toTrimmedString(Object obj) {
    return (obj == null) ? "" : (obj.toString()).trim();
  }

  /**
   * Requires the active network to be fully connected; isInternetAvailable also accepts one that
   * is still connecting.
   */
  public static boolean isNetworkConnected(Context context) {
    NetworkInfo netInfo = getActiveNetworkInfo(context);
    return netInfo != null && netInfo.isConnected();
  }

  public static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager connectivity
            = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    return connectivity.getActiveNetworkInfo();
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }


  /**
   * Every preference helper in this class reads and writes this one private file, so
   * clearPreferences removes the user map, the tokens and all settings together.
   */
  public static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences("ENUMERATOR_PREFERENCES", Context.MODE_PRIVATE);
  }

  public static SharedPreferences.Editor getPrefsEditor(Context context) {
    return getPreferences(context).edit();
  }

  public static String toJson(Object src) {

    return new Gson().toJson(src);
  }

  public static <T> T fromJson(String json, Class<T> clazz) {
    return new Gson().fromJson(json, clazz);
  }

  /**
   * commit writes synchronously on the calling thread, as do the other save helpers here.
   */
  public static void clearPreferences(Context context) {
    getPrefsEditor(context).clear().commit();
  }

  /**
   * Stores the value as a Gson JSON string; a null value is stored as the text "null", which
   * getPrefObject reads back as null.
   */
  public static void saveObject(Context context, String key, Object value) {
    String json = new Gson().toJson(value);
    getPrefsEditor(context).putString(key, json).commit();
  }

  public static void setLoggedIn(Context context) {
    getPrefsEditor(context).putBoolean("isLoggedIn", true).commit();
  }

  public static void saveApiToken(Context context, String apiToken) {

    getPrefsEditor(context).putString("api_token", apiToken).commit();

  }

  public static void saveBaseUrl(Context context, String baseUrl) {

    getPrefsEditor(context).putString("base_url", baseUrl).commit();
  }

  /**
   * Adds or replaces a login in the "users" map keyed by its api_token and makes it the active
   * session. The user object must contain api_token and is modified in place by adding a "url"
   * property. With clear set, or when no map is stored yet, all other saved users are dropped.
   * Removing an existing entry before re-adding it moves it to the end of the map's insertion
   * order, which matters because refreshSession falls back to the first entry.
   */
  public static void saveUser(Context context, JsonObject user, String baseUrl, boolean clear) {

    JsonObject users = getPrefObject(JsonObject.class, context, "users", null);
    if (users == null || clear) {
      users = new JsonObject();
    }

    String apiToken = user.get("api_token").getAsString();

    if (users.has(apiToken)) {
      users.remove(apiToken);
    }
    user.addProperty("url", baseUrl);
    users.add(apiToken, user);
    saveObject(context, "users", users);
    setLoggedIn(context);
    saveApiToken(context, apiToken);
    saveBaseUrl(context, baseUrl);
    // Points ApiClient at this user's server so the requests that follow go there.
    ApiClient.changeBaseUrl(baseUrl);

  }

  /**
   * Returns null when the key is missing and defValue is null, or when the stored text is "null".
   * Otherwise Gson parses the string into outClass, so a non-null defValue must itself be valid
   * JSON for outClass.
   */
  public static <T> T getPrefObject(Class<T> outClass, Context context, String key, String defValue) {
    String finalValue = getPreferences(context).getString(key, defValue);
    Gson gson = new Gson();
    return finalValue != null && !finalValue.equals("null") ? gson.fromJson(finalValue, outClass) : null;
  }

  /**
   * Reads the "users" map, falling back to the "accounts" key when "users" is absent. Each value
   * becomes a User by serializing and re-parsing it, in the map's insertion order. The map keys
   * are not used, so each User's token comes from its own fields.
   */
  public static List<User> getUsers(Context context) {
    JsonObject allUsers = getPrefObject(JsonObject.class, context, "users", null);

    if(allUsers == null) {
      allUsers = getPrefObject(JsonObject.class, context, "accounts", null);
    }

    List<User> users = new ArrayList<>();
    for (Map.Entry<String, JsonElement> uv : allUsers.entrySet()) {
      JsonElement val = uv.getValue();
      users.add(fromJson(toJson(val.getAsJsonObject()), User.class));

    }
    return users;

  }

  /**
   * Looks up one stored user by the API token it is keyed under, with the same "accounts" fallback
   * as getUsers.
   */
  public static User getUser(Context context, String api_token) {
    JsonObject allUsers = getPrefObject(JsonObject.class, context, "users", null);

    if(allUsers == null) {
      allUsers = getPrefObject(JsonObject.class, context, "accounts", null);
    }


    return fromJson(toJson(allUsers.get(api_token).getAsJsonObject()), User.class);

  }

  /**
   * Maps the local hour of day (0–23) to a greeting: 5–11 morning, 12–17 afternoon, 18–20 evening
   * and 21–23 night. Hours 0–4 reach the final branch and also get "Good Morning".
   */
  public static String getGreetingForTime() {
    Calendar c = Calendar.getInstance();
    int timeOfDay = c.get(Calendar.HOUR_OF_DAY);
    if (timeOfDay >= 5 && timeOfDay < 12) {
      return "Good Morning";
    } else if (timeOfDay >= 12 && timeOfDay < 18) {
      return "Good Afternoon";
    } else if (timeOfDay >= 18 && timeOfDay < 21) {
      return "Good Evening";
    } else if (timeOfDay >= 21 && timeOfDay <= 24) {
      return "Good Night";
    } else {
      return "Good Morning";
    }
  }

  public static void saveInt(Context context, String key, int value) {
    getPrefsEditor(context).putInt(key, value).commit();
  }

  public static int getPrefInt(Context context, String key, int defaultValue) {
    return getPreferences(context).getInt(key, defaultValue);
  }

  public static void saveString(Context context, String key, String value) {
    getPrefsEditor(context).putString(key, value).commit();
  }

  public static String getDeviceId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Null until saveApiToken or saveUser has run, and again after clearPreferences.
   */
  public static String getApiToken(Context context) {
    return getPreferences(context).getString("api_token", null);
  }

  public static String getBaseUrl(Context context) {
    return getPreferences(context).getString("base_url", null);
  }

  // Absolute https URLs are returned unchanged, anything else is prefixed with the stored base URL
  public static String getFullUrl(Context context, String path) {
    if (path.startsWith("https://")) {
      return path;
    }
    return getBaseUrl(context) + path;
  }

  /**
   * Only the codes "base_url" and "base_url_canada" are known; any other code returns null.
   */
  public static String getBaseUrlForCountry(Context context, String code) {

    Map<String, String> baseUrls = new HashMap<>();
    baseUrls.put("base_url", context.getResources().getString(R.string.base_url));
    baseUrls.put("base_url_canada", context.getResources().getString(R.string.base_url_canada));

    return baseUrls.get(code);
  }

  /**
   * Deletes the login keyed by apiToken, then lets refreshSession promote the first remaining
   * user, or log out if none remain. An unknown token changes nothing. A map read through the
   * "accounts" fallback is written back under "users".
   */
  public static void removeUser(Context context, String apiToken) {
    JsonObject users = getPrefObject(JsonObject.class, context, "users", null);
    if(users == null) {
      users = getPrefObject(JsonObject.class, context, "accounts", null);
    }
    if (users.has(apiToken)) {
      users.remove(apiToken);
      saveObject(context, "users", users);
      refreshSession(context);
    }
  }


  /**
   * Shows the toast at once, then asks the server to log this device out. Local state is cleared
   * only after a success response: every preference is removed and LoginActivity starts. The
   * network-failure and API-error overrides do nothing, so on failure the session stays stored.
   */
  public static void logoutUser(Context context, String apiToken, String mobileId) {

    Toast.makeText(context,"Please wait,You are being logged out",Toast.LENGTH_SHORT).show();

    FleetService apiService =
            ApiClient.createService(FleetService.class);

    apiService.logout("Bearer " + apiToken, 50, mobileId).enqueue(new ApiCallback<JsonObject>(context, false) {

      @Override
      protected void onSuccess(Response<JsonObject> response) {
        JsonObject jr = response.body();
        if (isSuccessResponse(jr, context)) {

          clearPreferences(context);
          Intent i = new Intent(context, LoginActivity.class);
          // NEW_TASK lets this start from a non-Activity context, and CLEAR_TASK drops the
          // existing back stack so Back cannot return to logged-in screens.
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          context.startActivity(i);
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
   * Registers the FCM token with the server along with the device details and the system
   * notification permission as 1 or 0. It also sends the stored mute setting, which is -1 if the
   * server has never sent one.
   */
  public static void registerDevice(Context context, String apiToken, String fcmToken) {

    FleetService apiService =
            ApiClient.createService(FleetService.class);

    int muteNotifications = getPrefInt(context, "mute_notifications", -1);

    boolean notif_enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

    int notificationsEnabled = notif_enabled ? 1 : 0;

    apiService.registerFcmToken("Bearer " + apiToken,fcmToken,50, getDeviceInfo(context), getDeviceId(context), notificationsEnabled,muteNotifications,context.getPackageName(),"android").enqueue(new ApiCallback<JsonObject>(context, false) {

      @Override
      protected void onSuccess(Response<JsonObject> response) {
        JsonObject jr = response.body();
        if (isSuccessResponse(jr, context)) {
          // The server's mute value is stored only for a success response, and it is sent back on
          // the next registration.
          if (hasValidField(jr, "mute")) {
            saveInt(context, "mute_notifications", jr.get("mute").getAsInt());
          }
        }

        // The update prompt is checked whatever the status is. It needs both app_update and
        // app_link; the title and message default to empty text.
        if (hasValidField(jr, "app_update") && hasValidField(jr, "app_link")) {

          String appMessage = "";
          String appTitle = "";
          if (hasValidField(jr, "app_message")) {
            appMessage = jr.get("app_message").getAsString();
          }
          if (hasValidField(jr, "app_title")) {
            appTitle = jr.get("app_title").getAsString();
          }

          UpdateDialog updateDialog = new UpdateDialog(context, jr.get("app_update").getAsInt(), appTitle, appMessage, jr.get("app_link").getAsString());

          // The dialog is shown only when isNewDay finds no stored date from today or later.
          if (isNewDay(context)) {
            updateDialog.show();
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

  public static boolean isLoggedIn(Context context) {
    return getPreferences(context).getBoolean("isLoggedIn", false);
  }

  /**
   * True only when the body exists and its "status" field reads as the integer 1; a missing body
   * or a missing status gives false.
   */
  public static boolean isSuccessResponse(JsonObject jr, Context context) {
    if (jr != null && !jr.isJsonNull() && jr.has("status") && jr.get("status") != null && jr.get("status").getAsInt() == 1) {
      return true;
    }

    return false;
  }

  /**
   * True when the key is present with a value other than JSON null, so callers can go straight to
   * get(key) and its getAs methods.
   */
  public static boolean hasValidField(JsonObject jr, String key) {
    if (jr != null && !jr.isJsonNull() && jr.has(key) && jr.get(key) != null && !jr.get(key).isJsonNull()) {
      return true;
    }

    return false;
  }

  /**
   * Keys are written as bracketed field names such as device[model]. Values come from
   * android.os.Build, and the platform is fixed to "ANDROID".
   */
  public static Map<String, Object> getDeviceInfo(Context context) {

    Map<String, Object> map = new HashMap<>();
    map.put("device[name]", Build.DEVICE);
    map.put("device[model]", Build.MODEL);
    map.put("device[company]", Build.MANUFACTURER);
    map.put("device[brand]", Build.BRAND);
    map.put("device[version]", Build.VERSION.RELEASE);
    map.put("device[platform]", "ANDROID");
    return map;
  }

  /**
   * The icon file name without its extension, e.g. "truck.png" gives "truck"; a name without a
   * dot is returned whole.
   */
  public static String withoutExtension(String fileName) {
    int dot = fileName.lastIndexOf(".");
    return dot < 0 ? fileName : fileName.substring(0, dot);
  }

  /**
   * Resources.getIdentifier returns 0 when no drawable with this name exists in the app package.
   */
  public static int getDrawableId(Context context, String name) {
    return context.getResources()
                    .getIdentifier(name, "drawable",
                            context.getPackageName());
  }

  /**
   * Reads the day last stored under "previousdate" as a yyyy-MM-dd string and compares it with
   * today's midnight. It returns true when nothing is stored or the stored day is earlier. It
   * returns false for today or a later day, and also when the stored text cannot be parsed.
   */
  public static boolean isFirstOpenToday(Context context) {

    SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");
    boolean showDialog = false;
    try {
      String previousDate = getPrefString(context, "previousdate", null);
      // Formatting and then parsing today's date drops the time of day, so the comparison is by
      // calendar day only.
      Date currDate = formattedDate.parse(formattedDate.format(new Date()));

      int diff = 0;
      if (previousDate != null) {
        diff = formattedDate.parse(previousDate).compareTo(currDate);
      }

      if (previousDate == null || diff < 0) {
        showDialog = true;
      }

    } catch (ParseException e) {
      e.printStackTrace();
    }
    return showDialog;
  }

  /**
   * Same day test as isFirstOpenToday, but the previous day is read as a Gson-serialized Date
   * under "previous_date". That Date keeps its time of day, so any stored moment before today's
   * midnight counts as an earlier day.
   */
  private static boolean isNewDay(Context context) {
    SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");
    boolean showDialog = false;
    try {
      Date previousDate = getPrefObject(Date.class, context, "previous_date", null);
      Date currDate = formattedDate.parse(formattedDate.format(new Date()));

      int diff = 0;
      if (previousDate != null) {
        diff = previousDate.compareTo(currDate);
      }

      if (previousDate == null || diff < 0) {
        showDialog = true;
      }

    } catch (ParseException e) {
      e.printStackTrace();
    }
    return showDialog;
  }


  /**
   * One dialog is shared by every caller, and it keeps a reference to the context it was created
   * with until it is replaced.
   */
  private static ProgressDialog progressDialog;

  public static void showProgressDialog(Context context, String message) {

    // Dismissing first means a second call replaces the visible dialog rather than stacking
    // another on top.
    if (progressDialog != null && progressDialog.isShowing()) {
      dismissProgressDialog();
    }
    progressDialog = new ProgressDialog(context);
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(true);
    progressDialog.setMessage(message);
    progressDialog.show();
  }

  /**
   * The field is cleared only when the dialog was showing. A dialog the user has already cancelled
   * stays referenced until the next show replaces it.
   */
  public static void dismissProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Method will give the timestamp in long format
   *
   * @return The Time stamp in long
   */
  public static long parseTimestamp(String last_sent) {
    // The text is read in the device's default time zone; null or unparseable input falls back to
    // the current time rather than 0.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    long formatedLong = 0;
    try {
      formatedLong = format.parse(last_sent).getTime();
    } catch (Exception e) {
      formatedLong = System.currentTimeMillis();
    }
    return formatedLong;
  }


  /**
   * Defaults to 1 when no map type has been saved.
   */
  public static int getMapType(Context context) {
    return getPreferences(context).getInt("map_type", 1);
  }

  /**
   * Returns null when no drawable has this name. Otherwise the drawable is drawn onto an ARGB_8888
   * bitmap at its intrinsic size, which also rasterizes vector drawables, and is then scaled to
   * fit width by height.
   */
  public static Bitmap createScaledDrawableBitmap(Context context, String src, int width, int height) {
    Bitmap scaledBitmap = null;

    int mId =
            context.getResources()
                    .getIdentifier(src, "drawable",
                            context.getPackageName());


    if (mId > 0) {
      Drawable mDrawable = context.getResources().getDrawable(mId);

      Canvas canvas = new Canvas();
      Bitmap mutableBitmap = Bitmap.createBitmap(
              mDrawable.getIntrinsicWidth(),
              mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      canvas.setBitmap(mutableBitmap);
      mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(),
              mDrawable.getIntrinsicHeight());

      mDrawable.draw(canvas);

      scaledBitmap = scaleBitmap(mutableBitmap, width, height);


    }
    return scaledBitmap;
  }

  /**
   * Fits the bitmap inside maxWidth by maxHeight while keeping its aspect ratio. For example,
   * 100x50 into 40x40: ratioMax 1.0 is not greater than ratioBitmap 2.0, so height becomes 40 /
   * 2.0 = 20 and the result is 40x20. Bitmaps smaller than the box are enlarged; a zero or
   * negative limit returns the bitmap unscaled.
   */
  private static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
    if (maxHeight > 0 && maxWidth > 0) {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      float ratioBitmap = (float) width / (float) height;
      float ratioMax = (float) maxWidth / (float) maxHeight;

      int finalWidth = maxWidth;
      int finalHeight = maxHeight;
      if (ratioMax > ratioBitmap) {
        finalWidth = (int) ((float) maxHeight * ratioBitmap);
      } else {
        finalHeight = (int) ((float) maxWidth / ratioBitmap);
      }
      bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
      return bitmap;
    } else {
      return bitmap;
    }
  }

  /**
   * Maps a vehicle status to a coloured car drawable: moving is green, stopped is yellow, idle is
   * orange and any other status is red. setMarkerIcon uses the same mapping.
   */
  public static int getCarIconResource(Context context, String status) {

    int icon = getDrawableId(context, "car_1_blue");

    if (status.equals("moving")) {
      icon = getDrawableId(context, "car_1_green");

    } else if (status.equals("stopped")) {
      icon = getDrawableId(context, "car_1_yellow");

    } else if (status.equals("idle")) {
      icon = getDrawableId(context, "car_1_orange");

    } else {
      icon = getDrawableId(context, "car_1_red");
    }

    return icon;
  }

  /**
   * Uses the same rasterize-and-scale steps as createScaledDrawableBitmap, wrapped as a Maps
   * BitmapDescriptor; returns null when the drawable name is unknown.
   */
  public static BitmapDescriptor createMarkerIcon(Context context, String src, int width, int height) {
    BitmapDescriptor scaledDescriptor = null;

    int mId =
            context.getResources()
                    .getIdentifier(src, "drawable",
                            context.getPackageName());


    if (mId > 0) {
      Drawable mDrawable = context.getResources().getDrawable(mId);

      Canvas canvas = new Canvas();
      Bitmap mutableBitmap = Bitmap.createBitmap(
              mDrawable.getIntrinsicWidth(),
              mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      canvas.setBitmap(mutableBitmap);
      mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(),
              mDrawable.getIntrinsicHeight());

      mDrawable.draw(canvas);

      scaledDescriptor = BitmapDescriptorFactory.fromBitmap(scaleBitmap(mutableBitmap, width, height));


    }
    return scaledDescriptor;
  }

  /**
   * Lowercases the text and uppercases the first letter at the start and after each plain space.
   * For example, "hELLO wORLD" gives "Hello World", and "(abc" gives "(Abc" because a non-letter
   * does not use up the pending capital. Tabs and other whitespace do not start a new word; null
   * or blank input gives an empty string.
   */
  public static String capitalizeWords(String source) {
    String result = "";
    if (source != null && source.trim().length() > 0) {
      boolean flag = true;
      for (char c : source.toLowerCase().toCharArray()) {
        if (Character.isLetter(c) && flag) {
          result += Character.toUpperCase(c);
          flag = false;
        } else {
          if (c == '\u0020') {
            flag = true;
          }
          result += c;
        }
      }

    }
    return result;
  }


  /**
   * Null or blank input returns null. Only the first character is uppercased and the rest is kept
   * as it is, so a leading space leaves the text unchanged.
   */
  public static String capitalizeFirstLetter(String str) {
    if (str == null || str.trim().length() <= 0) {
      return null;
    }
    str = str.substring(0, 1).toUpperCase() + str.substring(1);
    return str;
  }


  public static void showNoInternetSnackbar(final Context context, View view) {

    Snackbar mSnackBar = Snackbar.make(view, "No Internet Connection", Snackbar.LENGTH_LONG);
    mSnackBar.getView().setBackgroundResource(R.color.material_red_700);
    mSnackBar.show();
  }

  /**
   * Uses the application singleton instead of a caller's context, and counts a network that is
   * still connecting as available.
   */
  public static boolean isInternetAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) VeltaRelApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
  }

  /**
   * The polling timers skip a tick while no network is available.
   */
  public static boolean isPollingAllowed() {
    return isInternetAvailable();
  }

  public static String getPrefString(Context context, String key, String defValue) {
    return getPreferences(context).getString(key, defValue);
  }

  /**
   * Counts whole days from today to the given yyyy-MM-dd date. Both dates are taken at midnight,
   * and the millisecond difference is divided by one day and truncated toward zero. So a date
   * three days ahead gives 3 and a past date gives a negative count; unparseable text throws
   * ParseException to the caller.
   */
  public static long daysUntil(String strStartdate) throws ParseException {
    DateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
    Date startDate = sdformat.parse(strStartdate);
    String enddate = sdformat.format(new Date());
    Date endDate = sdformat.parse(enddate);
    long diff = startDate.getTime() - endDate.getTime();
    System.out.println("startDate : " + startDate);
    System.out.println("endDate : " + new Date());
    System.out.println("different : " + diff);
    long diffDays = diff / (24 * 60 * 60 * 1000);
    {
      return diffDays;
    }
  }

  /**
   * Reformats date text from one SimpleDateFormat pattern to another. Null or blank input gives an
   * empty string, and text that does not match inputPattern gives null. Lowercase am and pm in the
   * output are uppercased, e.g. an output pattern "hh:mm a" that produces "02:30 pm" becomes
   * "02:30 PM".
   */
  public static String formatDate(String date, String inputPattern, String outputPattern) {
    try {
      String result = "";
      if (date != null && date.trim().length() > 0) {
        Date parsedDate = new SimpleDateFormat(inputPattern).parse(date);
        result = new SimpleDateFormat(outputPattern).format(parsedDate);
        if (result != null && result.trim().length() > 0) {
          result = result.replace("am", "AM").replace("pm", "PM");
        }
      }
      return result;
    } catch (ParseException e) {
      System.out.println("Exception :" + e);
      return null;
    }
  }

  /**
   * Routes by the response's start_screen value, defaulting to "main"; openScreen opens
   * MainActivity for every value.
   */
  public static void openStartScreen(Context context, JsonObject jr) {

    if (hasValidField(jr, "start_screen")) {
      openScreen(context, jr.get("start_screen").getAsString());
    } else {
      openScreen(context, "main");
    }

  }

  /**
   * After a 4000 ms delay on a Timer background thread, fetches the current FCM token and stores
   * it, even when it is null. It registers the device only if the token, the API token and the
   * base URL are all present.
   */
  public static void scheduleFcmRegistration(final Context context) {

    Timer timer = new Timer();
    timer.schedule(new TimerTask() {

      @Override
      public void run() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        AppUtils.saveFcmToken(context, refreshedToken);

        String apiToken = getApiToken(context);
        String baseUrl = getBaseUrl(context);

        if (refreshedToken != null && apiToken != null && baseUrl != null) {
          registerDevice(context, apiToken, refreshedToken);
        }
      }
    }, 4000L);
  }


  /**
   * A null screen starts MainActivity without touching the caller, so any context works there.
   * Every named screen casts context to Activity, so it must be one, and finishes it after
   * starting MainActivity. CLEAR_TOP reuses an existing MainActivity in the task by clearing the
   * activities above it.
   */
  public static void openScreen(Context context, final String screen) {
    if (screen == null) {
      Intent ii = new Intent(context, MainActivity.class);
      ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(ii);

    } else {
      switch (screen) {

        case "main":
          Intent i = new Intent(context, MainActivity.class);
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          Activity act = (Activity) context;
          act.startActivity(i);
          act.finish();
          break;
        default:
          Intent in = new Intent(context, MainActivity.class);
          in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          Activity activity = (Activity) context;
          activity.startActivity(in);
          activity.finish();
          break;
      }
    }

  }

  public static void saveFcmToken(Context context, String fcmToken) {
    getPrefsEditor(context).putString("fcm", fcmToken).commit();
  }

  /**
   * Makes the first stored user the active session, restoring its token, base URL, ApiClient
   * endpoint and login flag. With no stored users it logs out with the current token, which clears
   * the preferences once the server confirms.
   */
  public static void refreshSession(Context context) {
    List<User> users = getUsers(context);
    if (users != null && users.size() > 0) {

      if (users.size() > 0) {
        saveApiToken(context, users.get(0).getApi_token());
        saveBaseUrl(context, users.get(0).getUrl());
        ApiClient.changeBaseUrl(users.get(0).getUrl());
        setLoggedIn(context);
      }
    } else {
      logoutUser(context, getApiToken(context), getDeviceId(context));
    }
  }

  /**
   * Whitespace-only text counts as empty. The toast with msg is the only feedback, and the return
   * value tells the caller whether to go on.
   */
  public static boolean validateTextNotEmpty(TextView etName, Context context, String msg) {

    boolean rt = false;
    if (TextUtils.isEmpty(etName.getText().toString().trim())) {
      Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

    } else {
      rt = true;
    }
    return rt;
  }


  /**
   * Uses the same status-to-colour mapping as getCarIconResource, building each icon through
   * createMarkerIcon at the requested size.
   */
  public static void setMarkerIcon(Context context, Marker marker, String status, int width, int height) {
    if (status.equals("moving")) {
      marker.setIcon(createMarkerIcon(context, "car_1_green", width, height));

    } else if (status.equals("stopped")) {
      marker.setIcon(createMarkerIcon(context, "car_1_yellow", width, height));

    } else if (status.equals("idle")) {
      marker.setIcon(createMarkerIcon(context, "car_1_orange", width, height));

    } else {
      marker.setIcon(createMarkerIcon(context, "car_1_red", width, height));
    }
  }
}
