/*
 * Keeps one Activity reference for the process in a static singleton; getActivity returns null
 * until setActivity runs.
 */
package com.veltarel;

import android.app.Activity;

public class ActivityHolder {

    public static ActivityHolder instance = new ActivityHolder();

    private Activity activity;

    private ActivityHolder() {
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
