/*
 * Opens the places screen with its two seeded places, one drawn as a circle and one as a polygon,
 * and reads the map straight from its fragment. open must run first because it sets the activity
 * and list fields that row uses. row scrolls the list so a card is bound before the test touches
 * it. The first test checks the shapes, the list, a tap, and the edit and add actions; the second
 * checks that delete asks for confirmation and what the server and map hold afterwards. Both tests
 * expect the server to start with two places.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The places overview and deleting a place, on PointOfInterestActivity as Settings opens it. */
public class PointOfInterestActivityTest extends AppTestSupport {

    /**
     * Set by open; row and the assertions read these afterwards.
     */
    private PointOfInterestActivity activity;
    private RecyclerView list;

    private GoogleMap open() {
        loginAs("demo");
        activity = Robolectric.buildActivity(PointOfInterestActivity.class).setup().get();
        list = activity.findViewById(R.id.poiRecycler);
        // The adapter is attached once the places have loaded, and the map is only read after this
        // wait.
        waitUntil(() -> list.getAdapter() != null);
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The list shows one card at a time: it scrolls to the card first. */
    private View row(int position) {
        list.scrollToPosition(position);
        // Scrolling binds the holder on a later layout pass, so it can be null until then.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void placesAreDrawnListedAndATapMovesTheCamera() {
        GoogleMap map = open();

        assertEquals(1, map.getCircles().size());
        assertEquals(new LatLng(12.9716, 77.5946), map.getCircles().get(0).getCenter());
        // A delta of 0 means the radius must match exactly.
        assertEquals(300, map.getCircles().get(0).getRadius(), 0);
        assertEquals(1, map.getPolygons().size());
        assertEquals(4, map.getPolygons().get(0).getPoints().size());
        assertEquals(new LatLng(12.997, 77.624), map.getPolygons().get(0).getPoints().get(2));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("North Warehouse", text(row(1), R.id.txt_name));
        assertEquals("yard", text(row(1), R.id.txt_type));

        row(1).performClick();
        // The camera target is not one of the polygon's corners (the corner at index 2 differs),
        // so the tap centres on a point worked out for the place.
        assertEquals(new LatLng(12.998, 77.623), map.getCameraPosition().target);

        row(0).findViewById(R.id.img_edit_poi).performClick();
        // The edit icon passes the whole place as the serializable "poi" extra.
        assertEquals("Head Office", ((com.veltarel.model.PointOfInterest) nextStarted(activity).getSerializableExtra("poi")).getName());
        activity.findViewById(R.id.fab_poi).performClick();
        // The add button starts its screen with no extras at all, which is how a new place is told
        // apart from an edit.
        assertNull(nextStarted(activity).getExtras());
        activity.findViewById(R.id.fab_car_poi).performClick();
        assertEquals(DeviceGeofenceListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void deleteAsksFirstThenRemovesThePlace() {
        GoogleMap map = open();

        row(0).findViewById(R.id.img_delete_poi).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the negative button must leave the server untouched, so both places are still
        // stored.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, server.state().getAsJsonArray("pois").size());

        row(0).findViewById(R.id.img_delete_poi).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Head Office deleted successfully");
        // The toast comes before the list refreshes, so the test waits on the item count as well.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        assertEquals(1, server.state().getAsJsonArray("pois").size());
        // Deleting the place also removed its fences: no geofence left in server state refers to
        // place id 1.
        for (JsonElement g : server.state().getAsJsonArray("geofences"))
            assertTrue(g.getAsJsonObject().get("point_of_interest_id").getAsInt() != 1);
        // The circle is gone and the polygon is kept, so the deleted first card was the circle
        // place.
        assertEquals(0, map.getCircles().size());
        assertEquals(1, map.getPolygons().size());
        // the one place left is framed alone, centred on its own middle
        assertEquals(12.998, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(77.623, map.getCameraPosition().target.longitude, 1e-9);
    }
}
