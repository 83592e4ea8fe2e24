/*
 * Opens the settings tab and checks the account header, the mute switch, which saves both locally
 * and on the server, and that each settings row starts its own screen.
 */
package com.veltarel.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.appcompat.widget.SwitchCompat;

import com.veltarel.AppTestSupport;
import com.veltarel.activities.*;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The settings tab. */
public class SettingsFragmentTest extends AppTestSupport {

    @Test
    public void userMuteSwitchAndRows() {
        loginAs("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_settings).performClick();
        waitUntil(() -> main.findViewById(R.id.txt_name) != null);
        assertEquals("Demo Fleet", text(main, R.id.txt_name));
        assertEquals("demo", text(main, R.id.txt_user_name));

        SwitchCompat mute = main.findViewById(R.id.switch_mute_notification);
        assertFalse(mute.isChecked());
        // The toast and the preference are checked at once, but the server write is waited for, so
        // the local change must come first.
        mute.performClick();
        assertEquals("Successfully Updated", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppUtils.getPrefInt(context, "mute_notifications", 0));
        // Mute on is stored as 1 both in the mute_notifications preference and on the first
        // account.
        waitUntil(() -> server.state().getAsJsonArray("accounts").get(0).getAsJsonObject().has("mute"));
        assertEquals(1, server.state().getAsJsonArray("accounts").get(0).getAsJsonObject().get("mute").getAsInt());

        // rows and screens are parallel arrays: the view at each index must start the activity at
        // the same index.
        int[] rows = {R.id.shareLinks, R.id.change_password, R.id.config_alert_LinerLayout, R.id.expired_vehicle,
                R.id.point_of_interest, R.id.support, R.id.account};
        Class<?>[] screens = {ShareLinkListActivity.class, ChangePasswordActivity.class, ConfigAlertsActivity.class,
                ExpiryVehicleListActivity.class, PointOfInterestActivity.class, AboutUsActivity.class, ManageAccountActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }
}
