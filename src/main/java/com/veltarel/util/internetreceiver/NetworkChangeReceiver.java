/*
 * On each broadcast it asks ActivityHolder for the current activity and BaseActivity for
 * connectivity. It shows the snackbar only when offline and when that activity is a BaseActivity,
 * anchored on the window's root view.
 */
package com.veltarel.util.internetreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltarel.ActivityHolder;
import com.veltarel.activities.BaseActivity;

/**
 * Registered by BaseActivity for connectivity changes while a screen is in front. When the
 * connection is gone, that screen shows its "No Internet Connection" snackbar.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = ActivityHolder.instance.getActivity();
        // instanceof is false for any other activity type and for null, so the cast below cannot
        // fail.
        if (!BaseActivity.isNetworkAvailable() && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showNICSnackbar(activity.getWindow().getDecorView().getRootView());
        }
    }
}
