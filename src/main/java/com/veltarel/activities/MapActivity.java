/*
 * Shows one alert message on a map with its status, vehicle name, time, description and a
 * reverse-geocoded address, plus buttons to share the location or open driving directions.
 * onCreate reads the Message from the "message" extra, fills the text views through bindMessage
 * and requests the map asynchronously. The marker is placed later in onMapReady, because the map
 * is not available before then. fetchAddress fills addressText and the address field that
 * shareLocation reads. The bind, map and click paths each check the message for null first, since
 * the extra may be absent.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.FleetService;
import com.veltarel.api.ApiClient;
import com.veltarel.model.Message;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.gson.JsonObject;

import retrofit2.Response;

public class MapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Null until onMapReady, the only caller of showLocationOnMap, sets it.
     */
    private GoogleMap map;

    TextView statusText, deviceNameText, timeText, descriptionText, addressText, titleText;
    ImageView backArrowView, typeIconView, shareView, navigationView;
    Message message;
    /**
     * Set by fetchAddress on success; until then it is null and shareLocation puts it into the
     * text as it is.
     */
    private String address;

    private void openInMapsApp() {
        // Parsing and re-appending the coordinates normalises them, so "12.50" becomes 12.5; daddr
        // is the destination and dirflg=d asks for driving directions.
        String uri = "http://maps.google.com/maps?f=d&daddr=" + Double.parseDouble(message.getLat()) + "," + Double.parseDouble(message.getLng()) + "&dirflg=d&layer=t";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Targets the Google Maps app directly instead of letting the user pick a handler for the
        // URL.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }


    private void showLocationOnMap() {
        // Without both coordinates no marker is added and the camera does not move.
        if (message.getLat() == null || message.getLng() == null)
            return;
        double lat = Double.parseDouble(message.getLat());
        double lng = Double.parseDouble(message.getLng());
        LatLng currentLocationLatLng = new LatLng(lat, lng);
        map.addMarker(new MarkerOptions().position(currentLocationLatLng)).showInfoWindow();
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(currentLocationLatLng);
        // Zoom 15 is street level; animateCamera moves there smoothly from the current view.
        builder.zoom(15f);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    private void shareLocation() {
        String uri = "http://maps.google.com/maps?q=loc:" + message.getLat() + "," + message.getLng();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Vehicle Name - " + message.getDevice_name() +
                "\nLocation - " + address + "\nDate - " + AppUtils.formatDate(message.getTimestamp(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yy, hh:mm a") + "\nMap - " +
                Uri.parse(uri));
        startActivity(shareIntent);
    }

    public void bindMessage() {
        // Underscores become spaces before upper-casing, so "ignition_on" shows as "IGNITION ON  |
        // ".
        String status = message.getType().replace("_", " ");
        statusText.setText(status.toUpperCase() + "  |  ");
        deviceNameText.setText(message.getDevice_name());
        titleText.setText(message.getDevice_name());
        // Converts the server's yyyy-MM-dd HH:mm:ss timestamp to a short day-month-year form with
        // 12-hour time and AM/PM.
        timeText.setText(AppUtils.formatDate(message.getTimestamp(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yy, hh:mm a"));
        descriptionText.setText(message.getDescription());
        fetchAddress(message.getLat(), message.getLng());

        // The icon comes from the first case-insensitive substring match in this order, so a type
        // containing both "overspeed" and "idle" gets the idle icon. Unmatched types get the
        // default notification icon.
        if (message.getType().toLowerCase().contains("ignition_on"))
            typeIconView.setImageDrawable(getResources().getDrawable(R.drawable.ignition_on));
        else if (message.getType().toLowerCase().contains("ignition_off"))
            typeIconView.setImageDrawable(getResources().getDrawable(R.drawable.ignition_off));
        else if (message.getType().toLowerCase().contains("idle"))
            typeIconView.setImageDrawable(getResources().getDrawable(R.drawable.idle));
        else if (message.getType().toLowerCase().contains("overspeed"))
            typeIconView.setImageDrawable(getResources().getDrawable(R.drawable.overspeed));
        else
            typeIconView.setImageDrawable(getResources().getDrawable(R.drawable.notifications_default));
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        // The map type comes from the saved app preference. The traffic and indoor layers are off
        // and the built-in toolbar is hidden, which leaves directions to navigationIV.
        map.setMapType(AppUtils.getMapType(getApplicationContext()));
        map.setTrafficEnabled(false);
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);

        // The message is read in onCreate before getMapAsync is called, so the marker appears as
        // soon as the map is ready.
        if (message != null)
            showLocationOnMap();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backArrow:
                finish();
                break;
            case R.id.navigationIV:
                if (message != null)
                    openInMapsApp();
                break;
            case R.id.shareIV:
                if (message != null)
                    shareLocation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        message = (Message) getIntent().getSerializableExtra("message");

        statusText = (TextView) findViewById(R.id.txt_device_status);
        deviceNameText = (TextView) findViewById(R.id.txt_device_name);
        timeText = (TextView) findViewById(R.id.txt_time);
        descriptionText = (TextView) findViewById(R.id.txt_description);
        addressText = (TextView) findViewById(R.id.txt_address);
        backArrowView = (ImageView) findViewById(R.id.backArrow);
        typeIconView = (ImageView) findViewById(R.id.typeIcon);
        shareView = (ImageView) findViewById(R.id.shareIV);
        navigationView = (ImageView) findViewById(R.id.navigationIV);
        titleText = (TextView) findViewById(R.id.title);

        //Map initiation
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // populate message in screen
        if (message != null)
            bindMessage();

        backArrowView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        navigationView.setOnClickListener(this);
    }

    /**
     * Sends the coordinates with the Bearer token. On success with an "address" field it sets both
     * the text view and the address field; on an API error it shows the server's "message" in a
     * toast; network failures are ignored.
     */
    public void fetchAddress(String lat, String lng) {
        FleetService apiService = ApiClient.createService(FleetService.class);
        apiService.reverseGeocode("Bearer " + AppUtils.getApiToken(this), lat, lng)
                .enqueue(new ApiCallback<JsonObject>(this, false) {
                    @Override
                    protected void onSuccess(Response<JsonObject> apiResponse) {
                        JsonObject response = apiResponse.body();
                        if (AppUtils.isSuccessResponse(response, MapActivity.this)) {
                            if (AppUtils.hasValidField(response, "address")) {
                                addressText.setText(response.get("address").getAsString());
                                address = response.get("address").getAsString();
                            }
                        }
                    }

                    @Override
                    protected void onApiError(Response<JsonObject> apiResponse) {
                        JsonObject response = apiResponse.body();
                        // Checks that the error response has a JSON body before reading its
                        // message field.
                        if ((response != null) && !response.isJsonNull()) {
                            Toast.makeText(MapActivity.this, "Error: " + response.get("message").getAsString(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    protected void onNetworkFailure(Throwable t) {

                    }
                });
    }
}
