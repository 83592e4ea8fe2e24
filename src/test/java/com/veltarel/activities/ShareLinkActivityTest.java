/*
 * Tests the share link form, both creating a link and editing one, against the shares stored on
 * the server. open builds the screen from the given intent and waits for both the devices request
 * and the vehicles field, since the vehicle name and the picker depend on them. A new link shows a
 * vehicle before any is picked and needs a name and an expiry. An edit is opened from the list
 * with the chosen share and is sent as a PUT to that share's id. share reads a stored share by
 * index, so values are checked where the server keeps them.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Create / edit a share link: ShareLinkActivity from the list's fab (new) or a row (edit). */
public class ShareLinkActivityTest extends AppTestSupport {

    private ShareLinkActivity activity;

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(ShareLinkActivity.class, intent).setup().get();
        waitForRequest("GET /api/devices");
        // The request can finish before its reply is parsed, so the field is waited for too.
        waitUntil(() -> activity.vehicles != null);
    }

    private JsonObject share(int index) {
        return server.state().getAsJsonArray("shares").get(index).getAsJsonObject();
    }

    @Test
    public void aNewLinkForThePickedVehicleIsCreated() {
        loginAs("demo");
        open(new Intent(context, ShareLinkActivity.class));
        assertEquals("Swift Dzire", text(activity, R.id.txt_device_name));

        activity.findViewById(R.id.btn_submit).performClick();
        // A missing name is reported as an error on the field, not as a toast.
        assertEquals("Enter Name", ((TextView) activity.findViewById(R.id.txt_name)).getError().toString());
        ((TextView) activity.findViewById(R.id.txt_name)).setText("Weekend");

        activity.findViewById(R.id.layoutSelectVehicle).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.edit_search)).setText("ta");
        ListView vehicles = picker.findViewById(R.id.list_items);
        assertEquals(1, vehicles.getAdapter().getCount());
        vehicles.performItemClick(null, 0, 0);
        assertEquals("Tata Ace", text(activity, R.id.txt_device_name));

        activity.findViewById(R.id.layoutExpiryAt).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2031, 4, 16);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(activity, R.id.txt_expiry_at).equals("16-May-2031 14:45"));

        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast("Share link created successfully");
        assertTrue(activity.isFinishing());
        // The trailing space keeps edit requests to /api/share/<id> out of the count, so exactly
        // one create was sent.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /api/share ")).count());
        JsonObject created = share(2);
        // Device id 2 is the vehicle picked from the filtered list.
        assertEquals(2, created.get("device_id").getAsInt());
        assertEquals("Weekend", created.get("name").getAsString());
        // The start is never set on this form; it is saved as the current day at midnight, so the
        // expected value is built from LocalDate.now.
        assertEquals(LocalDate.now() + " 00:00:00", created.get("start_at").getAsString());
        assertEquals("2031-05-16 14:45:00", created.get("expiry_at").getAsString());
    }

    @Test
    public void anAccountWithoutVehiclesIsAskedForOne() {
        loginAs("demo");
        // The first account's device list is emptied before opening, so the picker has nothing to
        // choose and saving with a name is refused.
        server.state().getAsJsonArray("accounts").get(0).getAsJsonObject().add("device_ids", new JsonArray());
        open(new Intent(context, ShareLinkActivity.class));
        activity.findViewById(R.id.layoutSelectVehicle).performClick();
        ((TextView) activity.findViewById(R.id.txt_name)).setText("Weekend");
        activity.findViewById(R.id.btn_submit).performClick();
        // The toast is read at once without waiting, so it is shown as part of the submit click.
        assertEquals("Please select vehicle", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOpenedLinkIsUpdatedUnderItsId() {
        loginAs("demo");
        ShareLinkListActivity list = Robolectric.buildActivity(ShareLinkListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        // The original values are captured before the edit so the saved ones can be compared with
        // them.
        String start = share(1).get("start_at").getAsString(), expiry = share(1).get("expiry_at").getAsString();

        open(nextStarted(list));
        assertEquals("Tata Ace", text(activity, R.id.txt_device_name));
        assertEquals("Client visit", text(activity, R.id.txt_name));
        ((TextView) activity.findViewById(R.id.txt_name)).setText("Client visit 2");
        // a new expiry date whose time picker is cancelled keeps the time shown before
        activity.findViewById(R.id.layoutExpiryAt).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2031, 4, 16);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // substring(11, 16) takes the HH:mm from the stored yyyy-MM-dd HH:mm:ss expiry.
        waitUntil(() -> text(activity, R.id.txt_expiry_at).equals("16-May-2031 " + expiry.substring(11, 16)));
        activity.findViewById(R.id.btn_submit).performClick();

        waitForToast("Share link updated successfully");
        // Unlike create, a successful update leaves the screen open.
        assertFalse(activity.isFinishing());
        // An update replaces the share in place, so the count stays at two.
        assertEquals(2, server.state().getAsJsonArray("shares").size());
        assertEquals("Client visit 2", share(1).get("name").getAsString());
        // The form keeps the start only to the minute, so its seconds are saved as ":00".
        assertEquals(start.substring(0, 16) + ":00", share(1).get("start_at").getAsString());
        assertEquals("2031-05-16 " + expiry.substring(11), share(1).get("expiry_at").getAsString());
        // The update is a POST to the share's id that carries _method=PUT.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /api/share/2 ") && r.contains("_method=PUT")));
    }
}
