/*
 * Declares the fleet backend's HTTP endpoints for Retrofit; each method returns a Call for the
 * caller to run, with paths resolved against the base URL held in ApiClient. Every method except
 * authenticate takes the session value as an Authorization header. GET methods send their
 * arguments as query parameters and POST methods mostly as form-encoded fields. Gson parses
 * replies into JsonObject, except the two recharge calls, which map into InitPayment and
 * SuccessPayment. Retrofit drops null Field, Query and Header values, while int and double
 * arguments are always sent.
 */
package com.veltarel.api;

import com.veltarel.model.InitPayment;
import com.veltarel.model.SuccessPayment;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FleetService {

    /**
     * The only call without an Authorization header. Login details and device identity go as form
     * fields, and any null ones, such as an unused phone or uid, are left out.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/authenticate")
    Call<JsonObject> authenticate(@Field("email") String email,
                                  @Field("password") String password,
                                  @Field("token") String token,
                                  @Field("uid") String uid,
                                  @Field("phone") String phone,
                                  @Field("provider") String provider,
                                  @Field("version_code") int versionCode,
                                  @Field("mobile_id") String deviceId,
                                  @Field("app_flavor") String appVariant,
                                  @Field("package") String packageName,
                                  @Field("os") String os);

    /**
     * mobile_id goes in the URL query while the rest go in the form body. Each options entry
     * becomes one more field, and a key that repeats a named field is sent twice rather than
     * replaced. The options map and its keys and values must not be null.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/fcm")
    Call<JsonObject> registerFcmToken(@Header("Authorization") String authorization,
                                      @Field("fcm_token") String token,
                                      @Field("version_code") int versionCode,
                                      @FieldMap Map<String, Object> options,
                                      @Query("mobile_id") String mobileId,
                                      @Field("notification_permission") int notificationPermission,
                                      @Field("mute") int mute,
                                      @Field("package") String packageName,
                                      @Field("os") String os);

    /**
     * Posts a notification id together with the app version code and mobile id as three form
     * fields.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/fcm/ack")
    Call<JsonObject> acknowledgeFcm(@Header("Authorization") String authorization,
                                    @Field("notification_id") String notificationId,
                                    @Field("version_code") int versionCode,
                                    @Field("mobile_id") String mobileId);

    @GET("api/icons")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getIcons(@Header("Authorization") String authorization);

    /**
     * with_address is an int, so it is sent even when zero; only mobile_id can be dropped as null.
     */
    @GET("api/devices")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getDevices(@Header("Authorization") String authorization,
                                @Query("mobile_id") String mobileId,
                                @Query("with_address") int withAddress);

    /**
     * Dates and min_stop_duration travel as plain strings, so their format is fixed by the caller,
     * not here.
     */
    @GET("api/history")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getHistory(@Header("Authorization") String authorization,
                                @Query("device_id") int deviceId,
                                @Query("from_date") String fromDate,
                                @Query("to_date") String toDate,
                                @Query("min_stop_duration") String minStopDuration,
                                @Query("mobile_id") String mobileId);

    /**
     * device_id is an int query and is always present, so zero is sent as 0.
     */
    @GET("api/track")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getTrack(@Header("Authorization") String authorization,
                              @Query("device_id") int deviceId,
                              @Query("mobile_id") String mobileId);

    /**
     * Shares its path template with getSpeedLimitReport. type fills the {type} segment and is
     * URL-encoded, so a space becomes %20. Unlike most methods here, it sends no Accept header.
     */
    @GET("api/reports/{type}")
    Call<JsonObject> getReport(@Header("Authorization") String authorization,
                               @Path("type") String type,
                               @Query("device_id") int deviceId,
                               @Query("start_date") String startDate,
                               @Query("start_time") String startTime,
                               @Query("end_date") String endDate,
                               @Query("end_time") String endTime,
                               @Query("min_stop_duration") String minStopDuration,
                               @Query("mobile_id") String mobileId);

    /**
     * Uses the same endpoint as getReport, with duration and speed_limit in place of
     * min_stop_duration, plus an Accept header.
     */
    @GET("api/reports/{type}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getSpeedLimitReport(@Header("Authorization") String authorization,
                                         @Path("type") String type,
                                         @Query("device_id") int deviceId,
                                         @Query("start_date") String startDate,
                                         @Query("start_time") String startTime,
                                         @Query("end_date") String endDate,
                                         @Query("end_time") String endTime,
                                         @Query("duration") String duration,
                                         @Query("speed_limit") String speedLimit,
                                         @Query("mobile_id") String mobileId);

    /**
     * Sends no Accept header, unlike the POST to the same path in addDeviceService.
     */
    @GET("api/device/services")
    Call<JsonObject> getDeviceServices(@Header("Authorization") String authorization,
                                       @Query("device_id") int deviceId,
                                       @Query("mobile_id") String mobileId);

    @GET("api/share")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getShares(@Header("Authorization") String authorization);

    /**
     * Takes a date range without times or mobile_id, unlike the report calls.
     */
    @GET("api/reports/fuel/graph")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getFuelGraph(@Header("Authorization") String authorization,
                                  @Query("device_id") int deviceId,
                                  @Query("start_date") String startDate,
                                  @Query("end_date") String endDate);

    @GET("api/pois")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getPois(@Header("Authorization") String authorization);

    /**
     * Hits the same path as getPois, adding a device_id query.
     */
    @GET("api/pois")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getPoisForDevice(@Header("Authorization") String authorization,
                                      @Query("device_id") int deviceId);

    /**
     * Paging uses both a page number and last_id; a null last_id is dropped and only page is sent.
     */
    @GET("api/notifications")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getNotifications(@Header("Authorization") String authorization,
                                      @Query("last_id") String lastId,
                                      @Query("page") int page);

    /**
     * The range goes as from_date and to_date, the names getHistory uses, not the start_date and
     * end_date of the report calls.
     */
    @GET("api/device/stats")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getDeviceStats(@Header("Authorization") String authorization,
                                    @Query("device_id") int deviceId,
                                    @Query("from_date") String fromDate,
                                    @Query("to_date") String toDate);

    @GET("api/support")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getSupport(@Header("Authorization") String authorization);

    /**
     * Takes a single date string instead of a range.
     */
    @GET("api/device/analytics")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getDeviceAnalytics(@Header("Authorization") String authorization,
                                        @Query("device_id") int deviceId,
                                        @Query("date") String date);

    @GET("api/recharge/plans")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getRechargePlans(@Header("Authorization") String authorization);

    /**
     * Reads settings for one device; the matching write is updateAlertSetting on the same path.
     */
    @GET("api/settings/alerts")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getAlertSettings(@Header("Authorization") String authorization,
                                      @Query("device_id") int deviceId,
                                      @Query("mobile_id") String mobileId);

    @GET("api/geocode/reverse")
    @Headers({"Accept: application/json"})
    Call<JsonObject> reverseGeocode(@Header("Authorization") String authorization,
                                    @Query("latitude") String latitude,
                                    @Query("longitude") String longitude);

    /**
     * Uses the same path as reverseGeocode, with an mmi int added and no Accept header.
     * Coordinates go as strings, so their precision is whatever the caller formats.
     */
    @GET("api/geocode/reverse")
    Call<JsonObject> reverseGeocodeMmi(@Header("Authorization") String authorization,
                                       @Query("latitude") String latitude,
                                       @Query("longitude") String longitude,
                                       @Query("mmi") int useMmi);

    /**
     * The device id fills the {id} path segment. odometer is a string, while device_icon_id is an
     * int and so is always sent.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/devices/{id}")
    Call<JsonObject> updateDevice(@Header("Authorization") String authorization,
                                  @Path("id") int deviceId,
                                  @Field("name") String name,
                                  @Field("odometer") String odometer,
                                  @Field("device_icon_id") int deviceIconId);

    /**
     * The command string is passed on as given; this interface does no checking of it.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/command")
    Call<JsonObject> sendCommand(@Header("Authorization") String authorization,
                                 @Field("device_id") int deviceId,
                                 @Field("command") String command,
                                 @Field("mobile_id") String mobileId);

    /**
     * Has the same field set as updateDeviceService minus the path id; is_active and is_due are
     * ints and always sent.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/device/services")
    Call<JsonObject> addDeviceService(@Header("Authorization") String authorization,
                                      @Field("name") String name,
                                      @Field("device_id") int deviceId,
                                      @Field("interval") String interval,
                                      @Field("interval_type") String intervalType,
                                      @Field("interval_unit") String intervalUnit,
                                      @Field("last_service_at") String lastServiceAt,
                                      @Field("trigger_margin") String triggerMargin,
                                      @Field("is_active") int isActive,
                                      @Field("is_due") int isDue,
                                      @Field("mobile_id") String mobileId);

    /**
     * The service id goes in the path while device_id stays a form field, so both are needed.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/device/services/{id}")
    Call<JsonObject> updateDeviceService(@Header("Authorization") String authorization,
                                         @Path("id") int serviceId,
                                         @Field("name") String name,
                                         @Field("device_id") int deviceId,
                                         @Field("interval") String interval,
                                         @Field("interval_type") String intervalType,
                                         @Field("interval_unit") String intervalUnit,
                                         @Field("last_service_at") String lastServiceAt,
                                         @Field("trigger_margin") String triggerMargin,
                                         @Field("is_active") int isActive,
                                         @Field("is_due") int isDue,
                                         @Field("mobile_id") String mobileId);

    /**
     * value is always a string, whatever the alert type; is_active is an int and always sent.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/settings/alerts")
    Call<JsonObject> updateAlertSetting(@Header("Authorization") String authorization,
                                        @Field("device_id") int deviceId,
                                        @Field("type") String type,
                                        @Field("value") String value,
                                        @Field("is_active") int isActive,
                                        @Field("mobile_id") String mobileId);

    /**
     * Coordinates are doubles turned into text by Double.toString, so 0.0001 is sent as 1.0E-4.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/device/destination")
    Call<JsonObject> setDestination(@Header("Authorization") String authorization,
                                    @Field("device_id") int deviceId,
                                    @Field("destination_latitude") double destinationLatitude,
                                    @Field("destination_longitude") double destinationLongitude,
                                    @Field("destination_name") String destinationName,
                                    @Field("destination_radius") int destinationRadius,
                                    @Field("destination_time") String destinationTime,
                                    @Field("notify") int notify);

    /**
     * Coordinates, radius and verticies are plain strings laid out by the caller; null ones are
     * dropped from the body.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/pois")
    Call<JsonObject> createPoi(@Header("Authorization") String authorization,
                               @Field("name") String name,
                               @Field("shape") String shape,
                               @Field("type") String type,
                               @Field("latitude") String latitude,
                               @Field("longitude") String longitude,
                               @Field("radius") String radius,
                               @Field("verticies") String verticies,
                               @Field("address") String address,
                               @Field("mobile_id") String mobileId);

    /**
     * in and out are int fields and always sent; the point of interest is named by
     * point_of_interest_id.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/geofence")
    Call<JsonObject> createGeofence(@Header("Authorization") String authorization,
                                    @Field("device_id") int deviceId,
                                    @Field("point_of_interest_id") int poiId,
                                    @Field("in") int geofenceIn,
                                    @Field("out") int geofenceOut);

    /**
     * Takes the same fields as createPoi, with the target id in the path.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/pois/{id}")
    Call<JsonObject> updatePoi(@Header("Authorization") String authorization,
                               @Path("id") int poiId,
                               @Field("name") String name,
                               @Field("shape") String shape,
                               @Field("type") String type,
                               @Field("latitude") String latitude,
                               @Field("longitude") String longitude,
                               @Field("radius") String radius,
                               @Field("verticies") String verticies,
                               @Field("address") String address,
                               @Field("mobile_id") String mobileId);

    /**
     * The current, new and repeated passwords travel as three form fields; this interface does not
     * compare the last two.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/password/change")
    Call<JsonObject> changePassword(@Header("Authorization") String authorization,
                                    @Field("current_password") String currentPassword,
                                    @Field("password") String newPassword,
                                    @Field("match_password") String matchPassword);

    /**
     * Also takes an Authorization header; a null token leaves the header out, and only email is
     * sent.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/password/forgot")
    Call<JsonObject> forgotPassword(@Header("Authorization") String authorization,
                                    @Field("email") String email);

    /**
     * start_at and expiry_at are caller-formatted strings; a null one is dropped from the body,
     * not sent empty.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/share")
    Call<JsonObject> createShare(@Header("Authorization") String authorization,
                                 @Field("device_id") int deviceId,
                                 @Field("name") String name,
                                 @Field("start_at") String startAt,
                                 @Field("expiry_at") String expiryAt);

    /**
     * Posts to the share's path with a caller-supplied _method field alongside the new share
     * values.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/share/{id}")
    Call<JsonObject> updateShare(@Header("Authorization") String authorization,
                                 @Path("id") int shareId,
                                 @Field("_method") String method,
                                 @Field("device_id") int deviceId,
                                 @Field("name") String name,
                                 @Field("start_at") String startAt,
                                 @Field("expiry_at") String expiryAt);

    /**
     * Posts _method and an empty field with the id in the path; as with any Field, a null empty
     * value is dropped.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/share/{id}")
    Call<JsonObject> deleteShare(@Header("Authorization") String authorization,
                                 @Field("_method") String method,
                                 @Path("id") int shareId,
                                 @Field("empty") String empty);

    /**
     * Like deleteShare but carries only _method, with the id in the path.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/pois/{id}")
    Call<JsonObject> deletePoi(@Header("Authorization") String authorization,
                               @Path("id") int poiId,
                               @Field("_method") String method);

    /**
     * Only mobile_id goes with the token; a null mobile_id sends the request with no query string.
     */
    @GET("api/home/stats")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getHomeStats(@Header("Authorization") String authorization,
                                  @Query("mobile_id") String mobileId);

    /**
     * The pg_id, plan id, amount and currency fields come first, and body adds further fields.
     * body must not be null or hold null keys or values. The reply maps into InitPayment rather
     * than a JsonObject.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/recharge/initiate")
    Call<InitPayment> initiateRecharge(@Header("Authorization") String authorization,
                                       @Field("pg_id") int pgId,
                                       @Field("subscription_plan_id") int planId,
                                       @Field("amount") double amount,
                                       @Field("currency") String currency,
                                       @Field("currency_code") String currencyCode,
                                       @FieldMap Map<String, Object> body);

    /**
     * Posts an order reference and maps the reply into SuccessPayment.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/recharge/devices")
    Call<SuccessPayment> verifyRecharge(@Header("Authorization") String authorization,
                                        @Field("order_reference_no") String orderReferenceNo);

    /**
     * The command and event_id strings go as form fields; a null one is left out.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/sos/ack")
    Call<JsonObject> acknowledgeSos(@Header("Authorization") String authorization,
                                    @Field("command") String command,
                                    @Field("event_id") String eventId);

    /**
     * Sends version_code and mobile_id as fields beside the token header; only a null mobile_id is
     * dropped.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/logout")
    Call<JsonObject> logout(@Header("Authorization") String authorization,
                            @Field("version_code") int versionCode,
                            @Field("mobile_id") String mobileId);
}
