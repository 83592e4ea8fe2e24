/*
 * Covers the services tab of TrackingActivity for vehicle 1: due services listed first, the swipe
 * action that marks one done on the server, the add button, an empty adapter, and editing a tapped
 * service in ServiceSaveAndUpdateActivity. seeded reads the test server's services array, so
 * asserts can see what the app sent back.
 */
package com.veltarel.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.activities.ServiceSaveAndUpdateActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.adapter.ServiceAdapter;
import com.veltarel.model.Service;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ServiceListFragmentTest extends AppTestSupport {

    /**
     * The index follows the seeded array order, not the order shown in the list.
     */
    private JsonObject seeded(int index) {
        return server.state().getAsJsonArray("services").get(index).getAsJsonObject();
    }

    @Test
    public void dueServicesComeFirstAndTheSwipeMarksOneDone() {
        // Only the second seeded service is due, so it must be listed first even though it comes
        // second in the data.
        seeded(0).addProperty("is_due", 0);
        seeded(1).addProperty("is_due", 1);
        TrackingActivity a = openTracking(1);
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_services);
        advance(Duration.ofMillis(100));
        SwipeMenuListView list = a.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
        assertEquals("Tyre rotation", ((Service) list.getItemAtPosition(0)).getName());
        assertEquals("Engine oil", ((Service) list.getItemAtPosition(1)).getName());

        // Menu item 0 on row 0, the due service, marks it done: the server then holds is_due 0 and
        // its interval unit is still odo.
        list.performMenuItemClick(0, 0);
        waitForToast("Service updated successfully");
        assertEquals(0, seeded(1).get("is_due").getAsInt());
        assertEquals("odo", seeded(1).get("interval_unit").getAsString());

        a.findViewById(R.id.floating_button).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceSaveAndUpdateActivity.class.getName(), add.getComponent().getClassName());
        // No service extra means the editor opens for a new service.
        assertFalse(add.hasExtra("service"));

        // a vehicle without services: the list takes the empty adapter
        list.setAdapter(new ServiceAdapter(context, R.layout.service_list_view, new Service[0]));
        assertEquals(0, list.getCount());
    }

    @Test
    public void tappedServiceOpensFilledAndIsUpdated() {
        TrackingActivity a = openTracking(1);
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_services);
        advance(Duration.ofMillis(100));
        SwipeMenuListView list = a.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
        // Row 0 is the first seeded service, as the name check in the editor confirms.
        shadowOf(list).performItemClick(0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("update", false));

        // The captured intent is handed to a newly built editor, so it sees exactly the extras the
        // list sent.
        ServiceSaveAndUpdateActivity s = Robolectric.buildActivity(ServiceSaveAndUpdateActivity.class, edit).setup().get();
        advance(Duration.ofMillis(100));
        assertEquals("Engine oil", text(s, R.id.txt_service_name));
        assertEquals(seeded(0).get("last_service_at").getAsString(), text(s, R.id.txt_last_service));
        // The next-service text is compared with the list's Service value rather than a seeded
        // field.
        assertEquals(((Service) list.getItemAtPosition(0)).getNext_service_at(), text(s, R.id.txt_next_service));
        assertEquals("Update", text(s, R.id.btnsave));
        ((EditText) s.findViewById(R.id.txt_service_name)).setText("Engine oil and filter");
        s.findViewById(R.id.btnsave).performClick();
        waitForToast("Service updated successfully");
        assertFalse(s.isFinishing());
        assertEquals("Engine oil and filter", seeded(0).get("name").getAsString());
        // Months and 3 are expected after the save, so the update sends the interval along with
        // the new name.
        assertEquals("months", seeded(0).get("interval_unit").getAsString());
        assertEquals(3, seeded(0).get("interval").getAsInt());
    }
}
