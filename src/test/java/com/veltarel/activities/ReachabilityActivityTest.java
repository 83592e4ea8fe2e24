/*
 * Tests the destination screen opened for vehicle 1. open logs in, builds the screen, takes the
 * map from its fragment and waits until three places are loaded into pois, so the place selector
 * works. submit presses save, waits for the success dialog and reads back the destination stored
 * on the vehicle. The tests cover the order of the save checks (address, then a map point, then a
 * place), the radius buttons and seek bar, the date and time pickers, a place-search result and a
 * dragged place marker.
 */
package com.veltarel.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.api.ApiClient;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ReachabilityActivityTest extends AppTestSupport {

    private ReachabilityActivity a;
    private GoogleMap map;

    /** Opened from the tracking screen's destination button with vehicle 1. */
    private void open() {
        loginAs("demo");
        a = Robolectric.buildActivity(ReachabilityActivity.class, new Intent(context, ReachabilityActivity.class).putExtra("device", vehicle(1))).setup().get();
        map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // pois is filled asynchronously; later tests open the place selector, which needs all
        // three entries.
        waitUntil(() -> a.pois != null && a.pois.length == 3);
    }

    private String dialogMessage() {
        // Both check failures and the success notice appear as dialogs, and their text is read
        // from the platform message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Submits and returns the destination the stand-in stored. */
    private JsonObject submit() {
        a.findViewById(R.id.btn_submit).performClick();
        // The latest dialog can still be an earlier check failure, so the wait needs a showing
        // dialog with the success text.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && dialogMessage().equals("Successfully Saved"));
        return seededVehicle(1).getAsJsonObject("destination");
    }

    @Test
    public void mapTapWithRadiusTimeAndNotifyIsSent() {
        open();
        a.findViewById(R.id.btn_submit).performClick();
        // An empty address is the first check on save.
        assertEquals("Please enter Address", dialogMessage());
        // no GPS fix here: a typed address alone has no fence yet, and a radius set now is kept for it
        ((EditText) a.findViewById(R.id.txt_address)).setText("Cubbon Park");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select the location on the map", dialogMessage());
        a.findViewById(R.id.imgPlus).performClick();

        map.clickMap(new LatLng(12.976, 77.592));
        // Each press changes the radius by 10: the plus before the tap gives 110, minus brings it
        // back to 100 and plus makes it 110 again; the newest circle is the one drawn last.
        assertEquals(110, map.getCircles().get(map.getCircles().size() - 1).getRadius(), 0);
        a.findViewById(R.id.imgMinus).performClick();
        assertEquals(100, map.getCircles().get(map.getCircles().size() - 1).getRadius(), 0);
        a.findViewById(R.id.imgPlus).performClick();
        assertEquals(110, map.getCircles().get(map.getCircles().size() - 1).getRadius(), 0);
        ((SeekBar) a.findViewById(R.id.seek_circle_radius)).setProgress(4995);
        a.findViewById(R.id.fence_plus).performClick();
        ((SwitchCompat) a.findViewById(R.id.switch_notify)).setChecked(false);
        // a new date whose time picker is cancelled keeps the time shown before
        String time = text(a, R.id.txt_time).substring(12);
        a.findViewById(R.id.lyt_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is the fifth month: it is shown as "May" and
        // saved as "05".
        date.updateDate(2031, 4, 16);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker opens only after the date is confirmed, so the test waits for it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> text(a, R.id.txt_time).equals("16-May-2031 " + time));

        JsonObject d = submit();
        assertEquals(12.976, d.get("latitude").getAsDouble(), 1e-9);
        assertEquals(77.592, d.get("longitude").getAsDouble(), 1e-9);
        assertEquals(5000, d.get("radius").getAsInt());
        assertEquals(0, d.get("notify").getAsInt());
        assertEquals("Cubbon Park", d.get("name").getAsString());
        // The saved time is the date as yyyy-MM-dd and the kept HH:mm, followed by ":00" seconds.
        assertEquals("2031-05-16 " + time + ":00", d.get("time").getAsString());
    }

    @Test
    public void thePoiSelectorWaitsForTheList() {
        loginAs("demo");
        // With the base URL switched the places never load, so tapping the selector must open no
        // dialog.
        ApiClient.changeBaseUrl("http://127.0.0.1:9/");
        try {
            a = Robolectric.buildActivity(ReachabilityActivity.class, new Intent(context, ReachabilityActivity.class).putExtra("device", vehicle(1))).setup().get();
            a.findViewById(R.id.txt_existing_poi).performClick();
            a.findViewById(R.id.layoutSelectPoi).performClick();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // The URL is restored in finally, so later tests use the normal server even if the
            // assertion fails.
            ApiClient.changeBaseUrl(BASE_URL);
        }
    }

    @Test
    public void placeSearchAndDraggedPoiFenceAreSent() {
        open();
        a.findViewById(R.id.img_search).performClick();
        Place place = Place.builder().setName("Lalbagh").setAddress("Lalbagh, Bengaluru").setLatLng(new LatLng(12.95, 77.585)).build();
        // The search intent that was started is answered with an OK result holding the place, as
        // if the search screen had returned it.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        JsonObject d = submit();
        assertEquals(12.95, d.get("latitude").getAsDouble(), 1e-9);
        assertEquals(77.585, d.get("longitude").getAsDouble(), 1e-9);
        // The stored name comes from the place's address, not its name.
        assertEquals("Lalbagh, Bengaluru", d.get("name").getAsString());

        a.findViewById(R.id.txt_existing_poi).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        // In place mode, saving without a chosen place is refused.
        assertEquals("Please select POI", dialogMessage());
        a.findViewById(R.id.layoutSelectPoi).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_items)).performItemClick(1);
        assertEquals("Head Office", ((TextView) a.findViewById(R.id.txt_poi_name)).getText().toString());
        // Dragging the marker moves the fence centre: the drag target is saved, and 300 is the
        // radius taken from the chosen place.
        map.dragMarker(map.getMarkers().get(0), new LatLng(12.973, 77.596));
        d = submit();
        assertEquals(12.973, d.get("latitude").getAsDouble(), 1e-9);
        assertEquals(77.596, d.get("longitude").getAsDouble(), 1e-9);
        assertEquals(300, d.get("radius").getAsInt());
        assertEquals("Head Office", d.get("name").getAsString());
    }
}
