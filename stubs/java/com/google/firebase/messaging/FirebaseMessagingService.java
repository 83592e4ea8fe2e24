// Stand-in for Firebase messaging (firebase-messaging) FirebaseMessagingService: push needs Google's
// servers, unreachable here. A plain android.app.Service base. As FCM does, a start intent with the
// action com.google.firebase.MESSAGING_EVENT delivers its extras as a RemoteMessage to
// onMessageReceived (a test may also call onMessageReceived with a RemoteMessage it made).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
            // Runs on the main thread here, while the real service calls onMessageReceived on a
            // background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
