/*
 * Shows the account's points of interest both as fences on a Google map and as a horizontal list,
 * and lets the user add, edit or delete them. onCreate sets up the buttons and list, then asks for
 * the map, and onMapReady stores it and starts the first load, so map calls rely on that callback
 * having run. Each successful load clears the map, resets the shared bounds, replaces pois and the
 * adapter, draws a circle or polygon per point and frames the camera. A successful delete clears
 * the map and triggers the same load again.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.adapter.PointOfInterestAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.PointOfInterest;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

public class PointOfInterestActivity extends BaseActivity implements OnMapReadyCallback {
    RecyclerView recyclerView;
    public PointOfInterestAdapter adapter;
    /**
     * Overwritten with each parsed polygon vertex, so after a load it holds the last vertex of the
     * last polygon drawn.
     */
    LatLng lastVertex;
    /**
     * Stays null until the first successful load; moveCameraToBounds reads its length.
     */
    PointOfInterest[] pois;
    GoogleMap map;


    /**
     * Gets one point per fence: a circle's center or a polygon's bounding-box center.
     */
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Holds the handle of each circle added through addCircleFence.
     */
    List<Circle> circles = new ArrayList<>();
    FloatingActionButton carFab, poiFab;

    /**
     * build() throws IllegalStateException if nothing was included, so this is only called after a
     * load that found at least one point.
     */
    private void moveCameraToBounds() {
        LatLngBounds bounds = boundsBuilder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // With a screen 1080 px wide the padding is 324 px, which keeps fences clear of the screen
        // edges.
        double padding = width * 0.3;
        CameraUpdate cu;
        // The condition comes down to exactly one point, whose bounds have no size, so a fixed
        // zoom of 14 on that point is used instead of fitting the bounds.
        if (pois.length > 0 && pois.length == 1) {
            cu = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 14.0f);
        } else {
            cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) padding);
        }

        map.animateCamera(cu);
    }


    public void editPointOfInterest(PointOfInterest pointOfInterest) {
        // Opens the same screen as the add button, but carries the chosen point under the key
        // "poi".
        Intent intent = new Intent(PointOfInterestActivity.this, POISaveAndUpdate.class);
        intent.putExtra("poi", pointOfInterest);
        startActivity(intent);
    }

    public void moveCameraToInterest(PointOfInterest pointOfInterest) {
        // Pans without changing the zoom; parseDouble throws NumberFormatException if the stored
        // coordinates are not numeric.
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(pointOfInterest.getLatitude()), Double.parseDouble(pointOfInterest.getLongitude()))));
    }

    public void loadPointsOfInterest() {
        FleetService fleetService = ApiClient.createService(FleetService.class);
        // The token is sent as a Bearer Authorization value.
        fleetService.getPois("Bearer " + AppUtils.getApiToken(PointOfInterestActivity.this)).enqueue(new ApiCallback<JsonObject>(PointOfInterestActivity.this, true, false) {
            // Neither failure handler changes the map or list, so a failed load leaves the current
            // shapes and list as they were.
            @Override
            protected void onNetworkFailure(Throwable throwable) {
                String message = throwable.getMessage();

            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();


            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();

                // Runs before the success check, so a refused response still leaves the map empty.
                map.clear();
                // The bounds start over with the shapes, so only the points loaded now are framed.
                boundsBuilder = new LatLngBounds.Builder();


                // Points are read only when the response is flagged a success and carries a
                // "point_of_interests" field.
                if (AppUtils.isSuccessResponse(jsonResponse, PointOfInterestActivity.this) && AppUtils.hasValidField(jsonResponse, "point_of_interests")) {
                    JsonArray poiArray = jsonResponse.get("point_of_interests").getAsJsonArray();
                    // The array is turned back into JSON text and mapped to PointOfInterest
                    // objects; a null result skips both the list and the map.
                    pois = AppUtils.fromJson(AppUtils.toJson(poiArray), PointOfInterest[].class);
                    if (pois != null) {
                        // A new adapter is made on every load, backed by the pois array through
                        // Arrays.asList.
                        adapter = new PointOfInterestAdapter(PointOfInterestActivity.this, PointOfInterestActivity.this, Arrays.asList(pois));
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        if (pois.length > 0) {

                            for (PointOfInterest poi : pois) {
                                // Only the exact value "circle" uses the center and radius; any
                                // other shape is drawn as a polygon from its vertices.
                                if (poi.getShape().equals("circle")) {
                                    boundsBuilder.include(new LatLng(Double.parseDouble(poi.getLatitude()), Double.parseDouble(poi.getLongitude())));
                                    // The radius must be an integer string of metres: "150" works,
                                    // but "150.5" throws NumberFormatException.
                                    addCircleFence(new LatLng(Double.parseDouble(poi.getLatitude()), Double.parseDouble(poi.getLongitude())), Integer.parseInt(poi.getRadius()));
                                } else {
                                    LatLngBounds.Builder innerBoundsBuilder = new LatLngBounds.Builder(); // Inner bounds builder for individual POI in the loop
                                    String[] vertices = splitVertices(poi.getVertices());
                                    for (String vertex : vertices) {
                                        // Each vertex is "lat,lng", so "12.9,77.6" becomes
                                        // LatLng(12.9, 77.6).
                                        String[] latLng = vertex.split(",");
                                        lastVertex = new LatLng(AppUtils.toDouble(latLng[0]), AppUtils.toDouble(latLng[1]));
                                        innerBoundsBuilder.include(lastVertex);
                                    }

                                    // Build the bounds for the current POI and extend the overall boundsBuilder
                                    LatLngBounds bounds = innerBoundsBuilder.build();
                                    // Only the polygon's center goes into the overall bounds, so a
                                    // large polygon's outer vertices can fall outside the framed
                                    // area.
                                    boundsBuilder.include(bounds.getCenter());

                                    // The vertices are parsed a second time here to draw the
                                    // shape.
                                    drawPolygonFence(poi.getVertices());
                                }
                            }

                            // Zoom to the bounds

                               moveCameraToBounds();
                        }

                    }

                }

            }
        });
    }

    /**
     * The input must be JSON array text of strings: ["1.0,2.0","3.0,4.0"] yields two entries.
     * Malformed text or a non-array value throws from the parser.
     */
    public String[] splitVertices(String verticesColonSeparated) {
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(verticesColonSeparated).getAsJsonArray();
        String[] vertexArray = new String[array.size()];

        for (int i = 0; i < array.size(); i++) {
            vertexArray[i] = array.get(i).getAsString();
        }
        return vertexArray;

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the first map it is given, but every call still triggers a fresh load.
        if (map == null) {
            map = googleMap;
        }
        loadPointsOfInterest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_of_interest);


        carFab = findViewById(R.id.fab_car_poi);
        carFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PointOfInterestActivity.this, DeviceGeofenceListActivity.class);
                startActivity(intent);
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, which is what starts the first load.
        mapFragment.getMapAsync(this);


        poiFab = findViewById(R.id.fab_poi);
        poiFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(PointOfInterestActivity.this, POISaveAndUpdate.class);
                startActivity(intent);
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        // Cards scroll sideways below the map.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


        recyclerView = findViewById(R.id.poiRecycler);
        recyclerView.setLayoutManager(mLayoutManager);

    }

    /**
     * Sends the point's id together with the literal "DELETE"; the list and map change only after
     * the server answers.
     */
    public void deletePointOfInterest(PointOfInterest poi) {

        FleetService fleetService = ApiClient.createService(FleetService.class);
        fleetService.deletePoi("Bearer " + AppUtils.getApiToken(PointOfInterestActivity.this), poi.getId(), "DELETE").enqueue(new ApiCallback<JsonObject>(PointOfInterestActivity.this, true, false) {
            @Override
            protected void onNetworkFailure(Throwable throwable) {
                String message = throwable.getMessage();

            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();


            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();

                // A refused delete leaves the shapes drawn; a done one is redrawn by the reload.
                if (AppUtils.isSuccessResponse(jsonResponse, PointOfInterestActivity.this))
                    map.clear();


                if (AppUtils.isSuccessResponse(jsonResponse, PointOfInterestActivity.this) && AppUtils.hasValidField(jsonResponse, "message")) {
                    // Shows the server's own message, then reloads so the remaining points are
                    // redrawn and reframed.
                    Toasty.info(PointOfInterestActivity.this, jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                    loadPointsOfInterest();
                }

            }
        });
    }


    /**
     * The radius is in metres; fill and stroke colours come from resources shared with the polygon
     * fences.
     */
    public void addCircleFence(LatLng latLngCircle, int radius) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLngCircle);
        circleOptions.radius(radius);
        circleOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
        circleOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
        circleOptions.strokeWidth(3f);
        circleOptions.visible(true);
        Circle fenceCircle = map.addCircle(circleOptions);
        circles.add(fenceCircle);
    }


    /**
     * Takes the same JSON array text as splitVertices and draws one polygon through the vertices
     * in their listed order.
     */
    public void drawPolygonFence(String verticesColonSeparated) {
        String[] vertices = splitVertices(verticesColonSeparated);
        PolygonOptions polygon = new PolygonOptions();

        LatLngBounds.Builder builder = LatLngBounds.builder();

        if (vertices != null) {
            for (String vertex : vertices) {
                String[] latLng = vertex.split(",");
                LatLng latLngv = new LatLng(AppUtils.toDouble(latLng[0]), AppUtils.toDouble(latLng[1]));
                polygon.add(latLngv);
                builder.include(latLngv);
            }

            polygon.fillColor(getResources().getColor(R.color.efence_fill_color));
            polygon.strokeColor(getResources().getColor(R.color.efence_s_color));
            polygon.strokeWidth(3f);
            polygon.visible(true);
            // The Maps API closes the outline from the last vertex back to the first.
            map.addPolygon(polygon);

        }

    }

}
