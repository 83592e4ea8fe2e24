/*
 * Both tests start logged in as demo. The first goes through ManageAccountActivity's add button
 * and uses the intent it starts. It adds fleet2, then checks that fleet2's token and name are
 * saved and that the restarted list shows two accounts. The second picks another server in the
 * spinner and fails a login. It checks that the demo session survives and that leaving the screen
 * puts the base URL back.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** ManageAccount's add -> AddAccountActivity -> authenticate -> the second account saved and active. */
public class AddAccountActivityTest extends AppTestSupport {

    private static void add(AddAccountActivity screen, String user, String password) {
        ((TextView) screen.findViewById(R.id.tv_username)).setText(user);
        ((TextView) screen.findViewById(R.id.tv_password)).setText(password);
        // After this click the tests wait on a request, a toast or the screen finishing, since the
        // answer arrives asynchronously.
        screen.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void addedAccountIsSavedActiveAndListed() {
        loginAs("demo");
        ActivityController<ManageAccountActivity> manage = Robolectric.buildActivity(ManageAccountActivity.class).setup();
        manage.get().findViewById(R.id.add_account).performClick();
        // The test follows the screen's own navigation rather than building the intent itself.
        Intent intent = nextStarted(manage.get());
        AddAccountActivity screen = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
        assertEquals("Add Account", text(screen, R.id.title));
        // Paused and stopped as it would be under the new screen, so restart().resume() below
        // returns to it as a user would.
        manage.pause().stop();

        add(screen, "fleet2", "fleet2pass");
        waitUntil(screen::isFinishing);
        // The form body is matched as a prefix: email, then password, then any further fields.
        waitForRequest("POST /api/authenticate email=fleet2&password=fleet2pass&");
        assertEquals("tok_fleet2_b81d44", AppUtils.getApiToken(context));
        assertEquals("Second Fleet", AppUtils.getUser(context, "tok_fleet2_b81d44").getName());

        manage.restart().resume();
        // Two rows means demo and fleet2 are both listed after returning.
        assertEquals(2, ((ListView) manage.get().findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void failedOrLeftAddKeepsTheActiveAccountAndServer() {
        loginAs("demo");
        ActivityController<AddAccountActivity> controller = Robolectric.buildActivity(AddAccountActivity.class).setup();
        AddAccountActivity screen = controller.get();
        Spinner spinner = screen.findViewById(R.id.credentailsDeviceSpinner);
        // Picking Ghana changes the saved base URL at once, before any login is tried.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("Ghana"));
        // Idling lets the spinner's selection callback run before the base URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost/", AppUtils.getBaseUrl(context));

        add(screen, "fleet2", "wrong");
        waitForToast("Invalid username or password");
        assertFalse(screen.isFinishing());
        assertEquals("tok_demo_7f3a9c", AppUtils.getApiToken(context));
        // Still one saved user: the failed login added nothing.
        assertEquals(1, AppUtils.getUsers(context).size());

        controller.pause().stop().destroy();
        // Destroying the screen after a failed add restores BASE_URL, the address saved with demo.
        assertEquals(BASE_URL, AppUtils.getBaseUrl(context));
    }
}
