/*
 * Replays a vehicle's recorded route on a Google Map. A route response reaches loadRoute, which
 * fills the summary texts and keeps the moving points plus the stationary points that carry a stop
 * event, then posts a message to PlaybackHandler, which draws the start, end, stop and vehicle
 * markers and the polyline. If the map is not ready yet, the response is held in earlyRoute and
 * replayed from onMapReady. The play button drives a chain in which playNextStep animates the
 * marker one segment and the end of that animation calls playNextStep again. The seek bar and
 * progressIndex are shared, so a paused user can scrub to any point.
 */
package com.veltarel.dashboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class HistoryFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    TextView unitOfSpeedText;

    TextView timeText;

    TextView time2Text;

    TextView speedText;

    ImageView playButton;

    ImageView mapSwitchButton;

    LinearLayout speedLayout;

    TextView historySpeedText;

    SeekBar progressBar;

    TextView averageSpeedText;

    TextView topSpeedText;

    TextView distanceText;

    TextView drivesDurationText;

    TextView stopsDurationText;

    /**
     * Used only for the name row of the info window; nothing is shown there while it is null.
     */
    Vehicle vehicle;
    /**
     * Shown until a response carries "unit_of_speed"; later responses without that field keep the
     * last unit.
     */
    String speedUnit = "-";
    private GoogleMap googleMap;
    /**
     * Milliseconds each segment takes, used for both the marker animation and the camera move; the
     * speed button cycles it.
     */
    private int playbackDelay;
    /**
     * Polyline points, cleared and rebuilt on every draw so that reloading a route does not append
     * to the old line.
     */
    List<LatLng> routePoints;
    Context context;
    /**
     * Inflated once per draw and rendered to a bitmap for each stop marker, so one view serves
     * every stop.
     */
    View stopMarkerView;
    /**
     * Null until the route is first drawn; showPoint and the animation frames check for this
     * before moving it.
     */
    Marker vehicleMarker;
    /**
     * Index of the point the marker moves away from on the next step; the seek bar's progress is
     * written into it as well.
     */
    int progressIndex = 0;
    /**
     * Read by playNextStep before each step, so clearing it stops the chain once the current
     * segment finishes.
     */
    boolean playing = false;
    /**
     * True while a segment's marker animation runs; a resume then leaves the next step to it.
     */
    boolean animating = false;
    /**
     * Returned by the seek bar's touch listener, so true consumes touches and keeps the user from
     * dragging during playback.
     */
    private boolean touchLocked = false;
    TextView stopDetailText;
    /**
     * Filtered route that playback, seeking and drawing index into, built by loadRoute.
     */
    JsonArray routeArray;
    /**
     * Stop events keyed by their marker's getId() value, so the info window adapter can find an event
     * by making the same call on the tapped marker.
     */
    Map<String, JsonObject> stopEvents;
    /**
     * Holds a response that came before the map existed; cleared once a load runs with the map
     * present.
     */
    JsonObject earlyRoute;
    private Handler playbackHandler;

    /**
     * Positions arrive as strings and are parsed here; a missing or non-numeric field throws
     * before a marker is added.
     */
    private void addRouteStartMarker(JsonObject pos) {
        double lat = Double.parseDouble(pos.get("latitude").getAsString());
        double lon = Double.parseDouble(pos.get("longitude").getAsString());
        LatLng myLocation = new LatLng(lat, lon);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(myLocation);
        markerOptions.title("Route Start");

        Marker currentMarker = googleMap.addMarker(markerOptions);
        currentMarker.setIcon(AppUtils.createMarkerIcon(context, "ic_route_start", 80, 80));
    }

    private void addRouteEndMarker(JsonObject pos) {
        double lat = Double.parseDouble(pos.get("latitude").getAsString());
        double lon = Double.parseDouble(pos.get("longitude").getAsString());
        LatLng myLocation = new LatLng(lat, lon);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(myLocation);
        markerOptions.title("Route End");

        Marker currentMarker = googleMap.addMarker(markerOptions);
        currentMarker.setIcon(AppUtils.createMarkerIcon(context, "ic_route_end", 80, 80));
    }

    /**
     * Only points whose event type is "stop" get a marker, and each marker is registered in
     * stopEvents for the info window.
     */
    private void addStopMarker(JsonObject pos) {
        if (AppUtils.hasValidField(pos, "event")) {
            JsonObject event = pos.get("event").getAsJsonObject();
            if (event.get("event").getAsString().equals("stop")) {
                if (AppUtils.hasValidField(event, "stop_duration")) {
                    // The text set here is drawn into this marker's bitmap below; when the field
                    // is missing, the view keeps whatever text it last held.
                    stopDetailText.setText("Stoppage " + event.get("stop_duration").getAsString());
                }
                double lat = Double.parseDouble(event.get("latitude").getAsString());
                double lon = Double.parseDouble(event.get("longitude").getAsString());
                LatLng myLocation = new LatLng(lat, lon);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(myLocation);
                markerOptions.title("Time : " + event.get("stop_start").getAsString());
                // This default icon is replaced by the rendered stop view on the next lines.
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(240F));

                Marker stopMarker = googleMap.addMarker(markerOptions);
                stopMarker.setIcon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(stopMarkerView)));
                stopEvents.put(stopMarker.getId(), event);
            }
        }
    }

    /**
     * Returns the initial bearing in degrees east of true north, from -180 to 180, as
     * Location.bearingTo computes it.
     */
    private float bearingBetween (LatLng startPos, LatLng stopPos) {
        return toLocation(startPos).bearingTo(toLocation(stopPos));
    }

    private Location toLocation (LatLng position) {
        // The provider name is only a label and has no effect on the bearing computation.
        Location location = new Location("someLoc");
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        return location;
    }

    /**
     * Measuring with UNSPECIFIED gives the view its natural size, and laying it out at that size
     * before drawing is what makes it render into the bitmap.
     */
    public static Bitmap viewToBitmap(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(c);
        return b;
    }

    /**
     * Jumps the marker, camera and time and speed texts straight to one point with no animation,
     * as used while scrubbing paused playback.
     */
    public void showPoint(int idx) {
        if (vehicleMarker != null) {
            // The seek bar's maximum equals the route size, so progress can reach one past the
            // last index; this guard ignores that value.
            if (idx < routeArray.size()) {
                JsonObject pos = routeArray.get(idx).getAsJsonObject();
                speedText.setText(pos.get("speed").getAsString());
                timeText.setText(AppUtils.formatDate(pos.get("dt_tracker").getAsString(), "yyyy-MM-dd HH:mm:ss", "hh:mm:ss"));
                time2Text.setText(AppUtils.formatDate(pos.get("dt_tracker").getAsString(), "yyyy-MM-dd HH:mm:ss", "a"));
                vehicleMarker.setPosition(new LatLng(pos.get("latitude").getAsDouble(), pos.get("longitude").getAsDouble()));
                vehicleMarker.setRotation(Float.parseFloat(pos.get("angle").getAsString()));
                CameraUpdate cameraPosition = CameraUpdateFactory.newLatLng(new LatLng(pos.get("latitude").getAsDouble(), pos.get("longitude").getAsDouble()));
                googleMap.moveCamera(cameraPosition);
            }
        }
    }

    // Draws the route, its start/end/stop markers and the vehicle marker once the route is loaded.
    class PlaybackHandler extends Handler {
        /**
         * Reads routeArray.get(0), so loadRoute posts the message only when the filtered route is
         * non-empty.
         */
        @Override
        public void handleMessage(Message msg) {
            // Wiping the map removes the markers from any earlier draw; stopEvents keeps entries
            // keyed by those old marker ids.
            googleMap.clear();
            routePoints.clear();
            JsonObject firstPoint = routeArray.get(0).getAsJsonObject();
            speedText.setText(firstPoint.get("speed").getAsString());
            timeText.setText(AppUtils.formatDate(firstPoint.get("dt_tracker").getAsString(), "yyyy-MM-dd HH:mm:ss", "hh:mm:ss"));
            time2Text.setText(AppUtils.formatDate(firstPoint.get("dt_tracker").getAsString(), "yyyy-MM-dd HH:mm:ss", "a"));

            addRouteStartMarker(firstPoint);
            JsonObject lastPoint = routeArray.get((routeArray.size() - 1)).getAsJsonObject();
            addRouteEndMarker(lastPoint);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Must be inflated before the loop below, because addStopMarker writes into
            // stopDetailText and renders this view.
            stopMarkerView = inflater.inflate(R.layout.stop_marker_view, null);
            stopDetailText = (TextView) stopMarkerView.findViewById(R.id.tv_detail);

            LatLng myLocation = new LatLng(Double.parseDouble(firstPoint.get("latitude").getAsString()), Double.parseDouble(firstPoint.get("longitude").getAsString()));
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(myLocation);
            // A flat marker lies on the map surface, so the rotation set from "angle" follows the
            // map rather than the screen.
            markerOptions.flat(true);

            markerOptions.title("title");
            markerOptions.snippet("snippet");
            vehicleMarker = googleMap.addMarker(markerOptions);

            if (AppUtils.hasValidField(firstPoint, "icon_file")) {
                if (firstPoint.get("icon_file").getAsString().trim().length() > 0) {
                    String iconFile = firstPoint.get("icon_file").getAsString();
                    // Strips the extension to get a resource name, e.g. "car.png" becomes "car".
                    iconFile = AppUtils.withoutExtension(iconFile);
                    vehicleMarker.setIcon(AppUtils.createMarkerIcon(context, iconFile, 50, 100));
                } else {
                    AppUtils.setMarkerIcon(context, vehicleMarker, "moving", 50, 100);
                }
            } else {
                AppUtils.setMarkerIcon(context, vehicleMarker, "moving", 50, 100);
            }

            // With one or two points, no polyline, stop markers or camera fit is produced; only
            // the start, end and vehicle markers appear.
            if (routeArray.size() > 2) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Each pass adds point i to the polyline and checks point i+1 for a stop; the last
                // point is added after the loop. With 4 points, stops are checked on 1, 2 and 3;
                // point 0 never gets a stop marker.
                for (int i = 0; i < routeArray.size() - 1; i++) {
                    JsonObject pos = routeArray.get(i).getAsJsonObject();
                    JsonObject nextPos = routeArray.get(i + 1).getAsJsonObject();
                    LatLng point = new LatLng(pos.get("latitude").getAsDouble(), pos.get("longitude").getAsDouble());
                    addStopMarker(nextPos);
                    routePoints.add(point);
                    builder.include(point);
                }
                // The loop stops one short of the end, so the last point is appended here to close
                // the polyline and the bounds.
                LatLng endPoint = new LatLng(lastPoint.get("latitude").getAsDouble(), lastPoint.get("longitude").getAsDouble());
                routePoints.add(endPoint);
                builder.include(endPoint);

                PolylineOptions path = new PolylineOptions();

                path.addAll(routePoints);
                path.width(4);
                googleMap.addPolyline(path);
                LatLngBounds bounds = builder.build();
                // Fits the whole route on screen with 10 px of padding.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
            }
        }
    }

    /**
     * A response arriving before onMapReady is kept in earlyRoute and drawn from there.
     */
    public void loadRoute(JsonObject response) {
        // Null means the map is not ready, so the response is stored and onMapReady calls back in
        // here; otherwise the stored copy is dropped.
        earlyRoute = googleMap == null ? response : null;
        if (googleMap != null) {
            JsonArray data = response.get("route").getAsJsonArray();
            if (data != null && !data.isJsonNull() && data.size() > 0) {

                if(AppUtils.hasValidField(response, "unit_of_speed")){
                    speedUnit = response.get("unit_of_speed").getAsString();
                }
                unitOfSpeedText.setText(speedUnit);

                // These summary fields are read unguarded, so a response lacking any of them
                // throws before playback is set up.
                averageSpeedText.setText(response.get("avg_speed").getAsString()+" "+speedUnit);
                topSpeedText.setText(response.get("top_speed").getAsString()+" "+speedUnit);
                distanceText.setText(response.get("route_length").getAsString()+" km");
                drivesDurationText.setText(response.get("drives_duration").getAsString());
                stopsDurationText.setText(response.get("stops_duration").getAsString());

                Log.i("data>>>>>", data.toString());

                // Keep moving points and stationary points that carry a stop event
                routeArray = new JsonArray();
                for (JsonElement jsonObject : data) {
                    JsonObject pos = (JsonObject) jsonObject;
                    // With points A(speed 30), B(speed 0, stop event) and C(speed 0, no event), A
                    // and B are kept and C is dropped. A moving point is added once even if it
                    // carries a stop event.
                    if(pos.get("speed").getAsInt()!=0) {
                        routeArray.add(jsonObject);
                    }

                    if(pos.has("event")){
                        if(!pos.get("event").isJsonNull()){
                            JsonObject event = pos.get("event").getAsJsonObject();
                            if (pos.get("speed").getAsInt()==0) {
                                if (!event.isJsonNull() && (event.get("event").getAsString().equals("stop"))) {
                                    routeArray.add(jsonObject);
                                }
                            }

                        }
                    }


                }

                if (routeArray != null && routeArray.size() > 0) {

                    Message locationMessage = new Message();
                    // Maximum is the point count, while playback stops at index size-1, so a
                    // finished run leaves the bar one step below its maximum.
                    progressBar.setMax(routeArray.size());
                    // Drawing happens when the handler processes this message, on a later pass of
                    // the main looper rather than inside this call.
                    playbackHandler.sendMessage(locationMessage);

                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the first map received if this callback runs again.
        if (this.googleMap == null) {
            this.googleMap = googleMap;
        }
        // A stored map type of 2 selects hybrid; any other stored value is passed directly to
        // setMapType.
        if (AppUtils.getMapType(context) == 2) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            this.googleMap.setMapType(AppUtils.getMapType(context));
        }
        this.googleMap.setTrafficEnabled(false);
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setBuildingsEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);

        // Because getInfoWindow returns null, the Maps API keeps its default window frame and
        // fills it with the view built in getInfoContents.
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.marker_info_window, null);

                LinearLayout addressLayout = (LinearLayout) view.findViewById(R.id.addressLinearLayout);
                LinearLayout arrivedLayout = (LinearLayout) view.findViewById(R.id.arrivedLinearLayout);
                LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.leftLinearLayout);
                LinearLayout durationLayout = (LinearLayout) view.findViewById(R.id.durationLinearLayout);

                TextView addressText = (TextView) view.findViewById(R.id.txt_marker_address);
                // Start, end and vehicle markers have no entry here and take the null path, which
                // hides the address row.
                JsonObject event = stopEvents.get(marker.getId());
                if (AppUtils.hasValidField(event, "address")) {
                    addressText.setText(event.get("address").getAsString());
                } else {
                    if(event!=null) {
                        // The first tap on a stop without an address starts a lookup; when it
                        // succeeds, the address is stored in this event and the window is shown
                        // again, which takes the branch above.
                        fetchAddress(marker, event, event.get("latitude").getAsString(), event.get("longitude").getAsString());
                    }else{
                        addressLayout.setVisibility(View.GONE);
                    }
                }
                if (vehicle != null) {
                    TextView objectText = (TextView) view.findViewById(R.id.txt_marker_object);
                    objectText.setText(vehicle.getName());
                }
                TextView arrivedText = (TextView) view.findViewById(R.id.txt_marker_came);
                if (AppUtils.hasValidField(event, "stop_start")) {
                    arrivedText.setText(AppUtils.formatDate(event.get("stop_start").getAsString(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
                }else{
                    arrivedLayout.setVisibility(View.GONE);
                }
                TextView leftText = (TextView) view.findViewById(R.id.txt_marker_left);
                if (AppUtils.hasValidField(event, "stop_end")) {
                    leftText.setText(AppUtils.formatDate(event.get("stop_end").getAsString(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
                }else{
                    leftLayout.setVisibility(View.GONE);
                }
                TextView stoppageText = (TextView) view.findViewById(R.id.txt_marker_duration);
                if (AppUtils.hasValidField(event, "stop_duration")) {
                    stoppageText.setText(event.get("stop_duration").getAsString());
                }else{
                    durationLayout.setVisibility(View.GONE);
                }

                return view;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
        // Replays a response that arrived before the map, now that googleMap is set.
        if (earlyRoute != null) {
            loadRoute(earlyRoute);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history, container, false);
        unitOfSpeedText = (TextView) root.findViewById(R.id.txt_unit_of_speed);
        timeText = (TextView) root.findViewById(R.id.txt_time);
        time2Text = (TextView) root.findViewById(R.id.txt_time_2);
        speedText = (TextView) root.findViewById(R.id.txt_speed);
        playButton = (ImageView) root.findViewById(R.id.img_play);
        historySpeedText = (TextView) root.findViewById(R.id.txt_history_speed);
        speedLayout = (LinearLayout) root.findViewById(R.id.linearSpeed);
        averageSpeedText = (TextView) root.findViewById(R.id.txt_average_speed);
        topSpeedText = (TextView) root.findViewById(R.id.txt_top_speed);
        distanceText = (TextView) root.findViewById(R.id.txt_distance);
        drivesDurationText = (TextView) root.findViewById(R.id.txt_drives_duration);
        stopsDurationText = (TextView) root.findViewById(R.id.txt_stops_duration);
        progressBar = (SeekBar) root.findViewById(R.id.seekBarRouteMapperSpeed);
        mapSwitchButton = (ImageView) root.findViewById(R.id.img_map_switch);

        playButton.setOnClickListener(this);
        playbackDelay = 1000;
        // Cycles the playback speed: a shorter delay per step plays faster
        speedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playbackDelay == 1000){
                    playbackDelay = 800;
                    historySpeedText.setText("2x");
                }else if(playbackDelay == 800){
                    playbackDelay = 400;
                    historySpeedText.setText("4x");
                }else if(playbackDelay == 400){
                    playbackDelay = 200;
                    historySpeedText.setText("6x");
                }else {
                    playbackDelay = 1000;
                    historySpeedText.setText("1x");
                }
            }
        });
        // Created here on the main thread, so route drawing runs on the UI thread.
        playbackHandler = new PlaybackHandler();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(new ProgressListener());

        // While touchLocked is false, returning it lets the seek bar handle the touch normally.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchLocked;
            }
        });

        mapSwitchButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        // Play has three states held in the button's tag: Start begins from progressIndex, Pause
        // stops the chain after the current segment, and Resume continues it.
        switch (v.getId()) {
            case R.id.img_map_switch:
                // The selected state records which of the two types is showing, so each tap swaps
                // between normal and satellite.
                if (v.isSelected()) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                v.setSelected(!v.isSelected());
                break;
            case R.id.img_play:
                if (v.getTag().equals("Start")) {

                    playButton.setTag("Pause");
                    speedLayout.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.ic_pause);
                    playing = true;
                    touchLocked = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // A grey thumb while playing marks that the seek bar is locked; pausing
                        // restores the primary color.
                        progressBar.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.material_grey_200)));
                    }
                    playNextStep();

                } else if (v.getTag().equals("Pause")) {
                    playing = false;
                    touchLocked = false;
                    playButton.setTag("Resume");
                    speedLayout.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.ic_play);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        progressBar.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                    }

                } else if (v.getTag().equals("Resume")) {
                    playing = true;
                    touchLocked = true;
                    speedLayout.setVisibility(View.VISIBLE);
                    playButton.setTag("Pause");
                    playButton.setImageResource(R.drawable.ic_pause);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        progressBar.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.material_grey_200)));
                    }
                    // A segment still under way from before the pause goes on into the next one.
                    if (!animating)
                        playNextStep();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before the view exists, because drawing and the info window adapter both
        // use these collections.
        stopEvents = new HashMap<>();
        routePoints = new ArrayList<>();
        getArguments().getString("history_date");
    }

    /**
     * Each call animates one segment from progressIndex to the next point and returns. The
     * animation's last frame calls back in here, so a run of N points takes N-1 calls and ends
     * when progressIndex reaches N-1 or playing is false.
     */
    void playNextStep() {
        if (playing && routeArray != null && !routeArray.isJsonNull() && routeArray.size() > 1) {

            if (progressIndex < routeArray.size() - 1) {
                JsonObject pos = routeArray.get(progressIndex).getAsJsonObject();
                speedText.setText(pos.get("speed").getAsString());
                timeText.setText(AppUtils.formatDate(pos.get("dt_tracker").getAsString(), "yyyy-MM-dd HH:mm:ss", "hh:mm:ss"));
                time2Text.setText(AppUtils.formatDate(pos.get("dt_tracker").getAsString(), "yyyy-MM-dd HH:mm:ss", "a"));

                JsonObject nextPos = routeArray.get((progressIndex+1)).getAsJsonObject();
                LatLng markerLocation = new LatLng(pos.get("latitude").getAsDouble(), pos.get("longitude").getAsDouble());
                LatLng finalPosition = new LatLng(nextPos.get("latitude").getAsDouble(), nextPos.get("longitude").getAsDouble());
                animateMarker(markerLocation, finalPosition);
                // Pre-increment makes the bar show the destination index; the listener copies that
                // same value back into progressIndex.
                progressBar.setProgress(++progressIndex);
                vehicleMarker.setRotation(Float.parseFloat(nextPos.get("angle").getAsString()));

                // Preference value 1 tilts the camera to 80 degrees and points it along the
                // segment's bearing; any other value keeps it flat and facing north.
                float tilt = (AppUtils.getPrefInt(context, "tilt", 0) == 1) ? 80 : 0;
                float bearing = (AppUtils.getPrefInt(context, "bearing", 0) == 1) ? bearingBetween(markerLocation, finalPosition) : 0;

                CameraPosition.Builder builder = new CameraPosition.Builder()
                        .target(finalPosition);
                builder.bearing(bearing);
                builder.zoom(googleMap.getCameraPosition().zoom);
                builder.tilt(tilt);

                CameraPosition cameraPosition = builder.build();
                // The camera glides over the same playbackDelay as the marker, so both arrive at
                // the next point together.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), playbackDelay, null);
            }
        }
    }

    // Moves the vehicle marker linearly between the two points, then continues with the next step.
    public void animateMarker(final LatLng startPosition, final LatLng finalPosition) {
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        // Captured once, so a speed change during this segment takes effect only from the next
        // segment.
        final long duration = playbackDelay;

        Log.i("routeSpeednew>>>>>", String.valueOf(playbackDelay));
        animating = true;

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // The linear interpolator returns its input, so with duration 1000 and 500 ms
                // elapsed t is 0.5 and the marker sits halfway between the two points.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double longitude = t * finalPosition.longitude + (1 - t) * startPosition.longitude;
                double latitude = t * finalPosition.latitude + (1 - t) * startPosition.latitude;
                if (vehicleMarker != null) {
                    vehicleMarker.setPosition(new LatLng(latitude, longitude));
                }
                Log.i("routeSpeednew>t>t>t>t>", String.valueOf(t));
                if (t < 1.0) {
                    // Next frame about 16 ms later, roughly 60 frames a second.
                    handler.postDelayed(this, 16);
                } else {
                    animating = false;
                    // Ends the segment and starts the next one; playNextStep itself checks
                    // playing, so a pause stops the chain here.
                    playNextStep();
                }
            }
        });
    }

    /**
     * Reverse-geocodes a stop with the stored API token, caches the address in the event and
     * reopens the marker's window; network failures are ignored.
     */
    public void fetchAddress(Marker marker, JsonObject devInfo, String lat, String lng) {
        FleetService fleetService = ApiClient.createService(FleetService.class);
        fleetService.reverseGeocode("Bearer " + AppUtils.getApiToken(context), lat, lng).enqueue(new ApiCallback<JsonObject>(context, false) {

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (data != null && !data.isJsonNull()) {
                    Toast.makeText(context, "Error: " + data.get("message").getAsString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (AppUtils.isSuccessResponse(data, context)) {
                    if (AppUtils.hasValidField(data, "address")) {
                        devInfo.addProperty("address", data.get("address").getAsString());
                        // Info windows are drawn once as an image, so they must be shown again to
                        // display the new address.
                        marker.showInfoWindow();
                    }
                }
            }

            @Override
            protected void onNetworkFailure(Throwable t) {
            }

        });

    }

    class ProgressListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            progressIndex = progress;
            if (!playing) {
                showPoint(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
