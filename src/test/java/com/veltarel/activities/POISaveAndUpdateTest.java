/*
 * Exercises POISaveAndUpdate as a map editor for circle and polygon places, checking both the
 * shapes drawn on the map and the record the server ends up storing. open grants location
 * permission and plants a GPS last-known fix at 12.95, 77.6 before building the activity, then
 * waits until a circle or polygon is drawn; the activity and its GoogleMap are kept in fields for
 * the helpers. saveAs goes through tv_setting and the GeofenceDialog, and poi reads the server's
 * stored record by id; with two records seeded, a new one gets id 3.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.model.PointOfInterest;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Create / edit a place: POISaveAndUpdate as PointOfInterestActivity opens it (fab_poi, or a row's edit). */
public class POISaveAndUpdateTest extends AppTestSupport {

    /**
     * Set by open or by the no-fix test, so each test works on a fresh activity.
     */
    private POISaveAndUpdate activity;
    private GoogleMap map;

    private void open(Intent intent) {
        loginAs("demo");
        // Permission and the last-known fix must be in place before the activity is built, because
        // a new circle is centred on that fix.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.95);
        fix.setLongitude(77.6);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        activity = Robolectric.buildActivity(POISaveAndUpdate.class, intent).setup().get();
        map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Either shape ends the wait; a new place starts as a circle at the fix.
        waitUntil(() -> !map.getCircles().isEmpty() || !map.getPolygons().isEmpty());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int radius() {
        // Asserts there is a single circle before reading it; the double radius is truncated to an
        // int.
        assertEquals(1, map.getCircles().size());
        return (int) map.getCircles().get(0).getRadius();
    }

    /** tv_setting opens GeofenceDialog; the name (and an address, if given) are typed, then Save. */
    private Dialog saveAs(String name, String address) {
        click(R.id.tv_setting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_name)).setText(name);
        // A null address leaves the field as the dialog filled it, for example with a place
        // search's address.
        if (address != null) ((EditText) dialog.findViewById(R.id.txt_address)).setText(address);
        dialog.findViewById(R.id.txt_save).performClick();
        return dialog;
    }

    private JsonObject poi(int id) {
        // A linear scan of the server's pois array that returns null when no record has the id.
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("pois"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void newCircleWithRadiusButtonsAndPlaceSearchIsCreated() {
        open(new Intent(context, POISaveAndUpdate.class));
        assertEquals(new LatLng(12.95, 77.6), map.getCircles().get(0).getCenter());
        // A new circle starts at 100, which is also the floor: imgMinus leaves it at 100.
        assertEquals(100, radius());

        click(R.id.imgMinus);
        assertEquals(100, radius());
        // imgPlus and fence_plus each add 10: 100 + 10 + 10 = 120.
        click(R.id.imgPlus);
        click(R.id.fence_plus);
        assertEquals(120, radius());
        ((SeekBar) activity.findViewById(R.id.seek_gf_circle_radius)).setProgress(4995);
        // The seek bar is set to 4995; one imgPlus would give 5005 and is held at 5000, the top.
        // Another imgPlus stays at 5000, and imgMinus then gives 4990.
        click(R.id.imgPlus);
        assertEquals(5000, radius());
        click(R.id.imgPlus);
        click(R.id.imgMinus);
        assertEquals(4990, radius());

        click(R.id.img_topbar_search);
        Intent search = nextStarted(activity);
        assertEquals(AutocompleteActivity.class.getName(), search.getComponent().getClassName());
        Place place = Place.builder().setName("Depot").setAddress("5 Lake Road, Bengaluru").setLatLng(new LatLng(12.93, 77.61)).build();
        // The autocomplete result goes straight to the activity: the circle moves to the place's
        // position, keeps its 4990 radius, and the place's address is kept for the dialog.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        assertEquals(new LatLng(12.93, 77.61), map.getCircles().get(0).getCenter());
        assertEquals(4990, radius());

        // An empty name sets an error on txt_name and keeps the dialog open.
        Dialog dialog = saveAs("", null);
        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.txt_name)).getError());
        assertEquals("5 Lake Road, Bengaluru", ((EditText) dialog.findViewById(R.id.txt_address)).getText().toString());
        ((RadioButton) dialog.findViewById(R.id.radioButton3)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.txt_name)).setText("Depot");
        dialog.findViewById(R.id.txt_save).performClick();
        assertFalse(dialog.isShowing());

        waitForToast("Point of interest created successfully");
        JsonObject created = poi(3);
        assertEquals("Depot", created.get("name").getAsString());
        assertEquals("circle", created.get("shape").getAsString());
        // radioButton3 saves as type yard; a polygon saved without choosing a type becomes
        // waypoint, and the edited circle below is geofence with radioButton2.
        assertEquals("yard", created.get("type").getAsString());
        // The radius is stored as the string 4990.
        assertEquals("4990", created.get("radius").getAsString());
        assertEquals(12.93, created.get("latitude").getAsDouble(), 1e-9);
        assertEquals("5 Lake Road, Bengaluru", created.get("address").getAsString());
    }

    @Test
    public void newPolygonNeedsThreeTapsAndSendsItsVertices() {
        open(new Intent(context, POISaveAndUpdate.class));
        click(R.id.img_ellipsis);
        ListView menu = (ListView) shadowOf((Application) context).getLatestPopupWindow().getContentView();
        // Item 1 of the ellipsis popup switches to polygon mode: the radius seek bar hides, and
        // the circle stays on the map but is invisible.
        menu.performItemClick(null, 1, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.seek_layout).getVisibility());
        assertFalse(map.getCircles().get(0).isVisible());

        map.clickMap(new LatLng(12.90, 77.50));
        map.clickMap(new LatLng(12.90, 77.60));
        // Two vertices are not enough: tv_setting only shows a 'Setting' toast instead of opening
        // the dialog.
        click(R.id.tv_setting);
        assertEquals("Setting", ShadowToast.getTextOfLatestToast());
        map.clickMap(new LatLng(13.00, 77.60));
        assertEquals(3, map.getPolygons().get(0).getPoints().size());

        saveAs("Plant", "Plot 7, Peenya");
        waitForToast("Point of interest created successfully");
        JsonObject created = poi(3);
        assertEquals("polygon", created.get("shape").getAsString());
        assertEquals("waypoint", created.get("type").getAsString());
        JsonArray vertices = com.google.gson.JsonParser.parseString(created.get("vertices").getAsString()).getAsJsonArray();
        // Vertices are sent as a JSON array of 'lat,lng' strings in tap order.
        assertEquals("[\"12.9,77.5\",\"12.9,77.6\",\"13.0,77.6\"]", vertices.toString());
        // The stored centre is the middle of the vertices' extent, not their mean: (12.9 + 13.0) /
        // 2 = 12.95 and (77.5 + 77.6) / 2 = 77.55, whereas the mean latitude would be about
        // 12.933.
        assertEquals(12.95, created.get("latitude").getAsDouble(), 1e-9);
        assertEquals(77.55, created.get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void withoutALocationFixTheCircleWaitsForATap() {
        loginAs("demo");
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS is disabled and no fix is set, so the activity has nothing to centre on and shows a
        // dialog, which the test waits for.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity = Robolectric.buildActivity(POISaveAndUpdate.class).setup().get();
        map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        ((SeekBar) activity.findViewById(R.id.seek_gf_circle_radius)).setProgress(500);
        // The seek bar is set to 500 before any circle exists; after tv_reset, tv_setting only
        // shows the tap hint and draws nothing, and the first map tap places the circle with the
        // 500 radius kept.
        click(R.id.tv_reset);
        click(R.id.tv_setting);
        assertEquals("Tap the map to place the circle", ShadowToast.getTextOfLatestToast());
        assertTrue(map.getCircles().isEmpty());
        map.clickMap(new LatLng(12.93, 77.61));
        assertEquals(500, radius());
    }

    @Test
    public void anExistingCircleIsEditedUnderItsId() {
        // Seeded record 1 is parsed into a PointOfInterest and passed under the poi extra, the way
        // an edit opens it.
        PointOfInterest headOffice = AppUtils.fromJson(poi(1).toString(), PointOfInterest.class);
        open(new Intent(context, POISaveAndUpdate.class).putExtra("poi", headOffice));
        assertEquals(new LatLng(12.9716, 77.5946), map.getCircles().get(0).getCenter());
        // Editing keeps the stored 300 radius; one imgPlus makes it 310, which is saved as the
        // string 310.
        assertEquals(300, radius());
        click(R.id.imgPlus);

        click(R.id.tv_setting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Head Office", ((EditText) dialog.findViewById(R.id.txt_name)).getText().toString());
        // The dialog is prefilled from the record: its name, and radioButton2 for type geofence.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioButton2)).isChecked());
        ((EditText) dialog.findViewById(R.id.txt_name)).setText("Main Office");
        dialog.findViewById(R.id.txt_save).performClick();

        waitForToast("Point of interest updated successfully");
        // The edit posts to /api/pois/1, the record's own id, and the count stays at 2, so no new
        // record is made.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /api/pois/1 ")));
        assertEquals(2, server.state().getAsJsonArray("pois").size());
        assertEquals("Main Office", poi(1).get("name").getAsString());
        assertEquals("310", poi(1).get("radius").getAsString());
        assertEquals("geofence", poi(1).get("type").getAsString());
    }
}
