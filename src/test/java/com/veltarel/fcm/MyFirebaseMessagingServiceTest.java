/*
 * Robolectric tests that hand FCM messaging-event intents to MyFirebaseMessagingService and read
 * back what it posts or starts. deliver clears earlier notifications, packs alternating key/value
 * extras into the intent, runs one start command, and returns the first posted notification or
 * null. tapTarget unwraps a notification's content intent. Each test logs in with loginAs first,
 * because a delivery with no saved login posts nothing. The tests then check the channel, the
 * text, the tap target, the server's ack or the started popup.
 */
package com.veltarel.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.veltarel.AppTestSupport;
import com.veltarel.activities.EmergencyActivityPopup;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push message as FCM delivers it to the app's messaging service. */
public class MyFirebaseMessagingServiceTest extends AppTestSupport {

    private ShadowNotificationManager notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class));
    }

    /**
     * Extras come as alternating key, value pairs, so an odd count reads past the array's end and
     * throws. For example, deliver("title", "Hi") puts the single extra title=Hi.
     */
    private Notification deliver(String... extras) {
        // Cancelling first makes index 0 the notification from this delivery, not one left over
        // from an earlier call in the same test.
        context.getSystemService(NotificationManager.class).cancelAll();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Null means the service posted nothing for this message, which channelAndTapTargetChoice
        // checks after the preferences are cleared.
        return notifications().getAllNotifications().isEmpty() ? null : notifications().getNotification(0);
    }

    private static Intent tapTarget(Notification n) {
        // getSavedIntent gives the intent the PendingIntent was built from, so its target activity
        // and extras can be read.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessageNotifiesInItsChannelAcksAndOpensTheVehicle() {
        loginAs("demo");
        // With channel_id, device_id and notification_id in the data, the service posts in that
        // channel, opens MainActivity for device 1 and acknowledges id 77 to the server.
        Notification n = deliver("title", "Ignition on", "body", "Swift Dzire started", "channel_id", "ignition_on",
                "device_id", "1", "notification_id", "77");
        assertEquals("ignition_on", n.getChannelId());
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("ignition_on"));
        assertEquals("Ignition on", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Swift Dzire started", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), tapTarget(n).getComponent().getClassName());
        assertEquals("1", tapTarget(n).getStringExtra("device_id"));
        // The ack arrives asynchronously, so the test waits for exactly one before reading its id.
        waitUntil(() -> server.state().getAsJsonArray("acks").size() == 1);
        assertEquals("77", server.state().getAsJsonArray("acks").get(0).getAsJsonObject().get("notification_id").getAsString());
    }

    @Test
    public void channelAndTapTargetChoice() {
        loginAs("demo");
        // Without channel_id the notification falls back to the default channel, and without
        // device_id a tap opens LoginActivity instead of MainActivity.
        Notification plain = deliver("title", "Hello", "body", "World");
        assertEquals("default", plain.getChannelId());
        assertEquals(LoginActivity.class.getName(), tapTarget(plain).getComponent().getClassName());

        // Keys prefixed gcm.notification. carry FCM's notification payload, and the service takes
        // the title and channel from them too.
        Notification shown = deliver("gcm.notification.title", "Towing", "gcm.notification.body", "Tow detected",
                "gcm.notification.android_channel_id", "tow");
        assertEquals("tow", shown.getChannelId());
        assertEquals("Towing", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(LoginActivity.class.getName(), tapTarget(shown).getComponent().getClassName());

        AppUtils.clearPreferences(context);
        // Once the preferences are cleared, the same kind of message posts nothing, even though it
        // names a device.
        assertNull(deliver("title", "Hello", "body", "World", "device_id", "1"));
    }

    @Test
    public void emergencyCommandOpensThePopup() {
        loginAs("demo");
        // command=emergency makes the service start EmergencyActivityPopup and pass event_id,
        // title and body through as extras.
        deliver("title", "SOS", "body", "Panic button pressed", "command", "emergency", "device_id", "2", "event_id", "501");
        // The popup is started from the application context, so it is read from the Application's
        // shadow and not from an activity's.
        Intent popup = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(EmergencyActivityPopup.class.getName(), popup.getComponent().getClassName());
        assertEquals("501", popup.getStringExtra("event_id"));
        assertEquals("SOS", popup.getStringExtra("title"));
        assertEquals("Panic button pressed", popup.getStringExtra("body"));
    }
}
