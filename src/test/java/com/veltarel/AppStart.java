/*
 * Finds the launcher activity through the package manager rather than naming it, and builds it
 * under Robolectric with the launcher intent. It then prints the server address and a depth-first
 * dump of the visible text. The server and context come from AppTestSupport's @Before, which runs
 * before start().
 */
package com.veltarel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the fleet API stand-in on this machine, then the manifest's launcher
 * activity under Robolectric, printing what its screen shows. Not part of the test suite (its name
 * ends neither in Test nor Tests).
 */
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // get(0) takes the first match, and it throws if the manifest declares no launcher
        // activity.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity from create through resume and makes it visible, so its views
        // are filled as on a real start.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        System.out.println("Fleet API stand-in: " + BASE_URL + " (port " + server.port() + ")");
        System.out.println("Launcher activity: " + type.getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is tested first because it is also a TextView. Fields print their hint, not
        // their typed text.
        if (view instanceof EditText) {
            System.out.println(indent + "[field] " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // The same indent is passed down, so the printout is flat rather than nested by depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
