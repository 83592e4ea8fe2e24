/*
 * Turns incoming Firebase messages into notifications for a logged-in user. Data messages are
 * built by showNotification, which acknowledges them to the fleet API when an id and a token are
 * present. It picks the channel and the sound from channel_id through getRawResourceId, and it
 * opens the main screen for a device when the payload names one. Notification-only messages go
 * through showDefaultNotification. A data message whose command is emergency also starts the
 * emergency popup activity, and both builders post under notification id 0.
 */
package com.veltarel.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.veltarel.activities.EmergencyActivityPopup;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Mark as received
     * @param context - Context
     * @param notificationId - Notification Id
     */
    public static void markNotificationReceived(final Context context, String notificationId) {


        // Fire-and-forget: every callback ignores the result, so a failed acknowledgement is not
        // retried. Being static, it can be called with any context.
        FleetService service = ApiClient.createService(FleetService.class);

        service.acknowledgeFcm("Bearer " + AppUtils.getApiToken(context), notificationId, 50, AppUtils.getDeviceId(context)).enqueue(new ApiCallback<JsonObject>(context, false) {

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                // Success

                JsonObject jsonResponse = response.body();

            }

            @Override
            protected void onNetworkFailure(Throwable throwable) {
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
            }
        });
    }

    /**
     * Show Notification
     * @param notificationData - Notification data
     */
    private void showNotification(final Map<String, String> notificationData) {

        final String notificationId = notificationData.get("notification_id");

        // The acknowledgement needs both a notification_id in the payload and a stored API token;
        // without either, the notification is still shown.
        if (notificationId != null) {

            if (AppUtils.getApiToken(this.getBaseContext()) != null) {

                // If the token is available, then mark the fcm as received
                markNotificationReceived(this.getBaseContext(), notificationId);

            }
        }


        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final String channel_id;

        // A channel id also picks the sound. Its name is mapped to a raw resource, and an unmapped
        // name keeps the system notification sound.
        if (notificationData.containsKey("channel_id") && notificationData.get("channel_id") != null) {

            channel_id = notificationData.get("channel_id");

            // getRawResourceId returns 0 for names it does not map, and 0 keeps the default sound.
            // Example: channel "theft" plays the theft sound, while channel "alerts" keeps the
            // system sound but still posts to channel "alerts".
            if (getRawResourceId(notificationData.get("channel_id")) != 0)
                soundUri = Uri.parse("android.resource://com.veltarel.neo/" + getRawResourceId(notificationData.get("channel_id")));


        } else {

            // Without a channel_id, the notification goes to the channel named default.
            channel_id = "default";
        }


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channel_id)
                        .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.small_icon))
                        .setSmallIcon(R.drawable.small_icon)
                        .setContentTitle(notificationData.get("title") != null ? notificationData.get("title") : "Vehicle")
                        .setContentText(notificationData.get("body") != null ? notificationData.get("body") : "Vehicle Message")
                        .setAutoCancel(true)
                        .setChannelId(channel_id)
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
        // Tapping opens the login screen unless the payload names a device and the user is still
        // logged in; in that case MainActivity receives the device_id extra.
        if (notificationData.containsKey("device_id") && notificationData.get("device_id") != null && AppUtils.isLoggedIn(getBaseContext())) {
            intent = new Intent(getBaseContext(), MainActivity.class);
            intent.putExtra("device_id", notificationData.get("device_id"));
        }
        // The request code is a random integer from 0 to 99, so two notifications usually get
        // separate PendingIntents. When codes collide, FLAG_UPDATE_CURRENT replaces the older
        // intent's extras with this one's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getBaseContext(), (int) (Math.random() * 100), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        }

        // A fixed id of 0 means each new notification replaces the one shown before it.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Default Notification
     * @param title - Title
     * @param body - Body
     * @param channel_id - Channel Id
     */
    private void showDefaultNotification(String title, String body, String channel_id) {

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once, and CLEAR_TOP removes any
        // activities above an existing login screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final String fallback_channel_id;

        // A null or "default" channel keeps the system sound. Any other name is used as the
        // channel and is also looked up for a raw sound.
        if (channel_id != null) {

            if (channel_id.equals("default")) {

                fallback_channel_id = "default";

            } else {

                fallback_channel_id = channel_id;
                defaultSoundUri = Uri.parse("android.resource://com.veltarel.neo/" + getRawResourceId(channel_id));

            }


        } else {

            fallback_channel_id = "default";
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, fallback_channel_id)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.small_icon))
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(title == null ? "Notification" : title)
                .setContentText(body)
                .setAutoCancel(true)
                .setChannelId(fallback_channel_id)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * FCM Message Receiver
     * @param remoteMessage - Remote Message Data
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages are ignored while logged out, so nothing is shown or acknowledged.
        if (AppUtils.isLoggedIn(this)) {

            // A non-empty map from getData() goes through showNotification. Otherwise the three values
            // from getNotification() are used as title, body and channel id.
            if (!remoteMessage.getData().isEmpty()) {

                Map<String, String> notificationData = remoteMessage.getData();


                if (notificationData.size() > 0) {
                    showNotification(notificationData);
                    // The popup starts only after the notification is posted, and only when
                    // command equals "emergency" exactly.
                    if (notificationData.containsKey("command") && notificationData.get("command") != null) {
                        if (AppUtils.isLoggedIn(this.getBaseContext()) && Objects.equals(notificationData.get("command"), "emergency")) {
                            launchEmergencyPopup(notificationData);
                        }
                    }
                }


            } else {

                showDefaultNotification(remoteMessage.getNotification().getTitle(),
                        remoteMessage.getNotification().getBody(),
                        remoteMessage.getNotification().getChannelId());

            }
        }
    }

    /**
     * Convert event name to raw resource id
     *
     * @param event_name - Event Name
     * @return - Resource
     */
    public int getRawResourceId(String event_name) {

        // The map is rebuilt on each call. Unknown names and null return 0 because containsKey
        // fails; for example "tow" gives R.raw.tow and "speed" gives 0.
        Map<String, Integer> resourceId = new HashMap<>();

        resourceId.put("drive", R.raw.drive);
        resourceId.put("ignition_off", R.raw.ignition_off);
        resourceId.put("ignition_on", R.raw.ignition_on);
        resourceId.put("power_cut", R.raw.power_cut);
        resourceId.put("theft", R.raw.theft);
        resourceId.put("tow", R.raw.tow);

        if (resourceId.containsKey(event_name) && resourceId.get(event_name) != null) {
            return resourceId.get(event_name);
        } else {
            return 0;
        }
    }


    /**
     * Launch Emergency Popup
     * @param notificationData - Notification Data
     */
    public void launchEmergencyPopup(Map<String, String> notificationData) {

        Intent emergencyIntent = new Intent(getApplicationContext(), EmergencyActivityPopup.class);
        emergencyIntent.putExtra("device_id", notificationData.get("device_id"));
        emergencyIntent.putExtra("event_id", notificationData.get("event_id"));
        emergencyIntent.putExtra("title", notificationData.get("title"));
        emergencyIntent.putExtra("body", notificationData.get("body"));
        // NEW_TASK is required because the activity is started from a service rather than from an
        // activity. Payload keys that are missing reach the popup as null extras.
        emergencyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(emergencyIntent);
    }
}
