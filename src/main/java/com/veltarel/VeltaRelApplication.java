/*
 * Sets up process-wide state when the app starts. attachBaseContext installs MultiDex. onCreate
 * stores the application context and this instance in static fields, starts Bugsnag, deletes a
 * cached ZoomTables.data file once, and then creates the notification channels. getAppContext and
 * getInstance return null until onCreate has run.
 */
package com.veltarel;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.bugsnag.android.Bugsnag;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VeltaRelApplication extends Application {

    static {
        // Runs once at class load, ahead of onCreate, and turns on AppCompat's loading of vector
        // drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static VeltaRelApplication instance;
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static VeltaRelApplication getInstance() {
        return instance;
    }

    public void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final Map<String, Integer> channelsMap = new HashMap<>();

            // A null value marks a channel that keeps the system default notification sound; the
            // other channels use a raw resource.
            channelsMap.put("default", null);
            channelsMap.put("drive", R.raw.drive);
            channelsMap.put("ignition_off", R.raw.ignition_off);
            channelsMap.put("ignition_on", R.raw.ignition_on);
            channelsMap.put("power_cut", R.raw.power_cut);
            channelsMap.put("theft", R.raw.theft);
            channelsMap.put("tow", R.raw.tow);

            for (String channelId : channelsMap.keySet()) {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (channelsMap.get(channelId) != null) {
                    // The resource id is appended as a decimal number to an android.resource URI
                    // under the fixed package com.veltarel.neo.
                    soundUri = Uri.parse("android.resource://com.veltarel.neo/" + channelsMap.get(channelId));
                }

                AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM).build();

                // Display names come from the id: power_cut becomes power cut before
                // AppUtils.capitalizeFirstLetter is applied.
                NotificationChannel channel = new NotificationChannel(channelId,
                        AppUtils.capitalizeFirstLetter(channelId.replace("_", " ")),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.enableVibration(true);
                // Once a channel id exists, creating it again does not change its sound or other
                // behaviour settings, so edits here reach only channels that are new.
                channel.setSound(soundUri, attributes);

                // Needs appContext, which onCreate assigns before calling this.
                NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in the secondary dex files can load from then on.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        instance = this;
        Bugsnag.init(this);

        // One-time removal of the cached zoom tables file
        SharedPreferences sm = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
        // The fixed flag marks the cleanup done. It is written even when delete finds no file, so
        // the delete runs once per install until app data is cleared.
        if (!sm.contains("fixed")) {
            File f = new File(getFilesDir(), "ZoomTables.data");
            f.delete();
            sm.edit().putBoolean("fixed", true).apply();
        }

        createNotificationChannels();
    }
}
