/*
 * Tests that opening MainActivity with a saved account registers for push at POST /api/fcm and
 * handles the answer. Handling the answer saves the account's mute flag and may show an update
 * prompt. registrations counts those requests, updatePrompts keeps the shown dialogs that have a
 * yes_action button, and waitForRegistration waits for both a new request and a saved
 * mute_notifications preference. The second test reruns registration by hand to check that the
 * prompt is held to once a day through previous_date.
 */
package com.veltarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.activities.MainActivity;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/** Push registration from the dashboard's start, and the update prompt it may bring. */
public class AppUtilsTest extends AppTestSupport {

    private long registrations() {
        // A request line is the method and path followed by a space, so the trailing space stops
        // longer paths from matching.
        return server.requests().stream().filter(r -> r.startsWith("POST /api/fcm ")).count();
    }

    private List<Dialog> updatePrompts() {
        // ShadowDialog keeps every dialog shown so far, even after it closes, so counts only grow
        // and index 1 is the second prompt.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.yes_action) != null).collect(Collectors.toList());
    }

    /** Waits until a registration's answer has been handled (it saves the answer's mute). */
    private void waitForRegistration(long before) {
        // The mute preference is the second condition because the request count rises before the
        // answer is handled. Callers remove the preference first so that the wait sees the new
        // answer.
        waitUntil(() -> registrations() > before && AppUtils.getPreferences(context).contains("mute_notifications"));
    }

    @Test
    public void dashboardRegistersTokenDeviceAndMuteAndSavesTheAnswer() {
        loginAs("demo");
        newerAppVersion();
        // The server's account gets mute 1, while the request still carries mute=-1. The answer's
        // 1 is what ends up saved, which the check at the end confirms.
        server.state().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("mute", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRegistration(0);
        String request = server.requests().stream().filter(r -> r.startsWith("POST /api/fcm ")).findFirst().get();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The assertion fixes version_code directly after fcm_token in the form body, with device
        // fields later on.
        assertTrue(request, request.contains("fcm_token=" + token + "&version_code=50&"));
        assertTrue(request, request.contains("device[model]=" + Build.MODEL) && request.contains("device[platform]=ANDROID"));
        // The body has to end with mute, package and os, in that order.
        assertTrue(request, request.endsWith("&mute=-1&package=" + context.getPackageName() + "&os=android"));
        JsonObject fcm = server.state().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("fcm");
        assertEquals(token, fcm.get("fcm_token").getAsString());
        assertEquals(1, AppUtils.getPrefInt(context, "mute_notifications", -1));

        // the server offers a newer version: the prompt shows its title and message, Update opens the link
        Dialog prompt = updatePrompts().get(0);
        assertEquals("Update available", ((TextView) prompt.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("A new version of the app is available.", ((TextView) prompt.findViewById(R.id.txt_message)).getText().toString());
        prompt.findViewById(R.id.yes_action).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.veltarel.neo", store.getDataString());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void updatePromptAtMostOnceADay() {
        loginAs("demo");
        newerAppVersion();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRegistration(0);
        assertEquals(1, updatePrompts().size());
        // Pressing No closes this prompt, and a later registration on the same day must not show
        // another one.
        updatePrompts().get(0).findViewById(R.id.no_action).performClick();

        // Removing the saved mute makes waitForRegistration wait for the new answer instead of
        // passing at once on the old one.
        AppUtils.getPrefsEditor(context).remove("mute_notifications").commit();
        // scheduleFcmRegistration runs registration again without recreating the activity.
        AppUtils.scheduleFcmRegistration(main);
        waitForRegistration(1);
        // The count is still one, because today's earlier prompt holds a second one back.
        assertEquals(1, updatePrompts().size());

        // previous_date holds the day of the last prompt as yyyy-MM-dd. Setting it to now minus
        // 86,400,000 ms, which is one day earlier, lets the next answer prompt again, so the count
        // reaches two.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86_400_000L));
        AppUtils.saveString(context, "previous_date", yesterday);
        AppUtils.getPrefsEditor(context).remove("mute_notifications").commit();
        AppUtils.scheduleFcmRegistration(main);
        waitForRegistration(2);
        assertEquals(2, updatePrompts().size());

        // no installed app opens the link: Update still closes the prompt
        shadowOf(main.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an activity that nothing resolves throws
        // ActivityNotFoundException. The second prompt must still close when the store link cannot
        // open.
        updatePrompts().get(1).findViewById(R.id.yes_action).performClick();
        assertFalse(updatePrompts().get(1).isShowing());
    }

    /** The stand-in's seed has the app up to date (version 50, as the app sends): a newer one is out. */
    private void newerAppVersion() {
        server.state().getAsJsonObject("app").addProperty("latest_version_code", 51);
    }
}
