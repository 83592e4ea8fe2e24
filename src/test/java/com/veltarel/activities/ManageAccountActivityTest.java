/*
 * Lists two saved accounts in ManageAccountActivity, makes the inactive one active by tapping its
 * row, and removes both through each row's popup menu; the last removal logs out and starts
 * LoginActivity. Rows are read from the ListView's children after idling the main looper so the
 * list has laid out. The popup menu lives in a window of its own, found among
 * WindowManagerGlobal's root views and searched for its ListView.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The saved accounts listed, one tapped becomes active, its menu removes it (the last one logs out). */
public class ManageAccountActivityTest extends AppTestSupport {

    private static View row(ListView list, int position) {
        // Child views exist only after layout runs on the main looper; position indexes visible
        // children, so it matches the adapter position only while every row is on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private static boolean active(ListView list, int position) {
        // The active account is the row whose view_status is VISIBLE.
        return row(list, position).findViewById(R.id.view_status).getVisibility() == View.VISIBLE;
    }

    /** The row's menu is a popup window of its own: find its list and tap "Remove Account". */
    private static void removeFromMenu(ListView list, int position) {
        row(list, position).findViewById(R.id.txt_account_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String popup = null;
        // Keeps the last PopupWindow name in iteration order, taking it as the menu just opened;
        // if there is none, popup stays null.
        for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) {
            if (window.startsWith("PopupWindow")) popup = window;
        }
        ListView menu = findList(WindowManagerGlobal.getInstance().getRootView(popup));
        assertEquals("Remove Account", menu.getAdapter().getItem(0).toString());
        // Clicks position 0 with a null view and id 0, which is enough to fire the menu's item
        // listener.
        menu.performItemClick(null, 0, 0);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        // The loop condition doubles as the type check, so a leaf view leaves the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void accountsListedSwitchedAndRemoved() {
        loginAs("demo");
        // fleet2 logs in last and is saved again under BASE_URL + other/, so it is the active
        // account, shown in row 1.
        AppUtils.saveUser(context, loginAs("fleet2"), BASE_URL + "other/", false);   // another server
        ManageAccountActivity screen = Robolectric.buildActivity(ManageAccountActivity.class).setup().get();
        assertEquals("Manage Accounts", text(screen, R.id.title));
        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Demo Fleet", text(row(list, 0), R.id.txt_name));
        assertEquals("fleet2", text(row(list, 1), R.id.txt_user_name));
        assertTrue(active(list, 1) && !active(list, 0));

        row(list, 0).findViewById(R.id.selectUserLayout).performClick();
        // Tapping row 0 switches the token and the base url back to demo's.
        assertEquals("tok_demo_7f3a9c", AppUtils.getApiToken(context));
        assertEquals(BASE_URL, AppUtils.getBaseUrl(context));
        assertTrue(active(list, 0) && !active(list, 1));

        // Removing the inactive fleet2 keeps demo's token in place.
        removeFromMenu(list, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, AppUtils.getUsers(context).size());
        assertEquals("tok_demo_7f3a9c", AppUtils.getApiToken(context));

        // Removing the last account empties the list, sends POST /api/logout, clears the login and
        // starts LoginActivity; each step is awaited, since they follow the logout request.
        removeFromMenu(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        waitForRequest("POST /api/logout");
        waitUntil(() -> !AppUtils.isLoggedIn(context));
        waitUntil(() -> {
            Intent next = nextStarted(screen);
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }
}
