// Stand-in for Firebase messaging (firebase-messaging) RemoteMessage: push messages come from Google's
// servers, unreachable here, so a test makes one from a Bundle as FCM delivers it: the data pairs as
// plain string extras, and for a notification message "gcm.notification.title", "gcm.notification.body"
// and "gcm.notification.android_channel_id" (or the shorter "gcm.n." prefix). Keys starting with
// "google." or "gcm.", and "from", "message_type", "collapse_key" are not data, as in the real one.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.notification.") || key.startsWith("gcm.n.")) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {

        private final String title;
        private final String body;
        private final String channelId;

        private Notification(Bundle bundle) {
            // Only the plain title, body and channel strings are read; the real Notification also
            // has localisation keys, icon, image and more, none kept here.
            this.title = read(bundle, "title");
            this.body = read(bundle, "body");
            this.channelId = read(bundle, "android_channel_id");
        }

        private static String read(Bundle bundle, String name) {
            String value = bundle.getString("gcm.n." + name);
            return value != null ? value : bundle.getString("gcm.notification." + name);
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
