// Stand-in for Firebase instance id (firebase-iid) FirebaseInstanceId: push tokens are issued by
// Google's servers, unreachable here. The stand-in makes one token per install, the first time it is
// asked, and keeps it in the app's own preferences file "com.google.android.gms.appid" (the file the
// real library uses), so it survives restarts and the app's other preferences being cleared at logout.
// The real library reaches the application through Firebase's start-up content provider; the stand-in
// asks the process for its Application instead, so it needs no manifest entry.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.android.gms.appid";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        // A new object on every call, where the real library hands back one shared instance.
        return new FirebaseInstanceId(currentApplication());
    }

    private static Context currentApplication() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return application;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("FirebaseInstanceId: no application in this process", e);
        }
        throw new IllegalStateException("FirebaseInstanceId: no application in this process");
    }

    /**
     * Never null here, unlike the real getToken, which can return null while a token is still
     * being fetched.
     */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            String token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":"
                        + UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }
}
