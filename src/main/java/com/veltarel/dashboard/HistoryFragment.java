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

import f.d.c.i_2;
import f.d.c.l_2;
import f.d.c.o;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n.t;

/**
 * Plays back a vehicle's recorded route on the map. loadRoute filters the points and
 * PlaybackHandler draws them; playNextStep and animateMarker then move the vehicle marker one
 * segment at a time.
 */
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

    Vehicle vehicle;
    String speedUnit = "-";
    private GoogleMap googleMap;
    /**
     * Milliseconds per route segment. Both the marker animation and the camera animation use it,
     * so they reach the next point together. Cycles through 1000, 800, 400 and 200.
     */
    private int playbackDelay;
    List<LatLng> routePoints;
    Context context;
    View stopMarkerView;
    Marker vehicleMarker;
    /**
     * Index of the point the vehicle marker is at. The playback chain and the seek bar listener
     * share it, and the listener overwrites it on every progress change.
     */
    int progressIndex = 0;
    boolean playing = false;
    /**
     * Returned from the seek bar's touch listener. When true the touch is consumed, so the bar
     * cannot be dragged while playing.
     */
    private boolean touchLocked = false;
    TextView stopDetailText;
    /**
     * Filtered route points, set only in loadRoute. Every later read assumes at least one point.
     */
    i_2 routeArray;
    /**
     * Stop events keyed by their marker's a() value, so the info window adapter can find an event
     * by making the same call on the tapped marker.
     */
    Map<String, o> stopEvents;
    private Handler playbackHandler;

    private void addRouteStartMarker(o pos) {
        double lat = Double.parseDouble(pos.p("latitude").g());
        double lon = Double.parseDouble(pos.p("longitude").g());
        LatLng myLocation = new LatLng(lat, lon);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(myLocation);
        markerOptions.C("Route Start");

        Marker currentMarker = googleMap.addMarker(markerOptions);
        currentMarker.setIcon(AppUtils.getMarkerIcon(context, "ic_route_start", 80, 80));
    }

    private void addRouteEndMarker(o pos) {
        double lat = Double.parseDouble(pos.p("latitude").g());
        double lon = Double.parseDouble(pos.p("longitude").g());
        LatLng myLocation = new LatLng(lat, lon);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(myLocation);
        markerOptions.C("Route End");

        Marker currentMarker = googleMap.addMarker(markerOptions);
        currentMarker.setIcon(AppUtils.getMarkerIcon(context, "ic_route_end", 80, 80));
    }

    /**
     * Only points whose "event" is a "stop" get a marker. The shared stopMarkerView is rendered to
     * a bitmap for each stop, so its text must be set before viewToBitmap. A stop without
     * "stop_duration" is drawn with whatever text the previous stop left on that view.
     */
    private void addStopMarker(o pos) {
        if (AppUtils.hasValue(pos, "event")) {
            o event = pos.p("event").e();
            if (event.p("event").g().equals("stop")) {
                if (AppUtils.hasValue(event, "stop_duration")) {
                    stopDetailText.setText("Stoppage " + event.p("stop_duration").g());
                }
                double lat = Double.parseDouble(event.p("latitude").g());
                double lon = Double.parseDouble(event.p("longitude").g());
                LatLng myLocation = new LatLng(lat, lon);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(myLocation);
                markerOptions.C("Time : " + event.p("stop_start").g());
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(240F));

                Marker stopMarker = googleMap.addMarker(markerOptions);
                stopMarker.setIcon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(stopMarkerView)));
                // Registered after adding, because the key comes from the marker the map returns.
                stopEvents.put(stopMarker.a(), event);
            }
        }
    }

    private float bearingBetween (LatLng startPos, LatLng stopPos) {
        // Degrees east of true north, from -180 to 180; used as the camera bearing.
        return toLocation(startPos).bearingTo(toLocation(stopPos));
    }

    private Location toLocation (LatLng position) {
        // The provider name is never read; bearingTo only uses the coordinates.
        Location location = new Location("someLoc");
        location.setLatitude(position.b);
        location.setLongitude(position.c);
        return location;
    }

    public static Bitmap viewToBitmap(View view) {
        // UNSPECIFIED lets the view take its own wrap size. It must be measured and laid out
        // before draw, or it renders at zero size. A view measuring 0 in either dimension makes
        // createBitmap throw IllegalArgumentException.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(c);
        return b;
    }

    public void showPoint(int idx) {
        // vehicleMarker is null until the route has been drawn, so seeking before that does
        // nothing.
        if (vehicleMarker != null) {
            // The seek bar's max equals the number of points, so progress can reach one past the
            // last index. With 5 points, for example, progress 5 is ignored here.
            if (idx < routeArray.size()) {
                o pos = routeArray.o(idx).e();
                speedText.setText(pos.p("speed").g());
                timeText.setText(AppUtils.formatDate(pos.p("dt_tracker").g(), "yyyy-MM-dd hh:mm:ss", "hh:mm:ss"));
                time2Text.setText(AppUtils.formatDate(pos.p("dt_tracker").g(), "yyyy-MM-dd hh:mm:ss", "a"));
                vehicleMarker.setPosition(new LatLng(pos.p("latitude").b(), pos.p("longitude").b()));
                vehicleMarker.i(Float.parseFloat(pos.p("angle").g()));
                CameraUpdate cameraPosition = CameraUpdateFactory.newLatLng(new LatLng(pos.p("latitude").b(), pos.p("longitude").b()));
                googleMap.j(cameraPosition);
            }
        }
    }

    // Draws the route, its start/end/stop markers and the vehicle marker once the route is loaded.
    class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the handler's looper after loadRoute returns, and is sent only when
            // routeArray has at least one point. With a single point, the start and end markers
            // share one position.
            googleMap.g();
            // Cleared so a reloaded route does not add to the previous polyline.
            routePoints.clear();
            o firstPoint = routeArray.o(0).e();
            speedText.setText(firstPoint.p("speed").g());
            timeText.setText(AppUtils.formatDate(firstPoint.p("dt_tracker").g(), "yyyy-MM-dd hh:mm:ss", "hh:mm:ss"));
            time2Text.setText(AppUtils.formatDate(firstPoint.p("dt_tracker").g(), "yyyy-MM-dd hh:mm:ss", "a"));

            addRouteStartMarker(firstPoint);
            o lastPoint = routeArray.o((routeArray.size() - 1)).e();
            addRouteEndMarker(lastPoint);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated before the loop below, because addStopMarker draws with this view and its
            // text field.
            stopMarkerView = inflater.inflate(R.layout.stop_marker_view, null);
            stopDetailText = (TextView) stopMarkerView.findViewById(R.id.tv_detail);

            LatLng myLocation = new LatLng(Double.parseDouble(firstPoint.p("latitude").g()), Double.parseDouble(firstPoint.p("longitude").g()));
            GoogleMap mapController = googleMap;
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(myLocation);
            markerOptions.d(true);

            markerOptions.C("title");
            markerOptions.B("snippet");
            vehicleMarker = googleMap.addMarker(markerOptions);

            // A blank or missing "icon_file" falls back to the "moving" icon.
            if (AppUtils.hasValue(firstPoint, "icon_file")) {
                if (firstPoint.p("icon_file").g().trim().length() > 0) {
                    String iconFile = firstPoint.p("icon_file").g();
                    // Strips the extension to get a resource name, e.g. "car.png" becomes "car". A
                    // name without a dot makes substring throw.
                    iconFile = iconFile.substring(0, iconFile.lastIndexOf("."));
                    vehicleMarker.setIcon(AppUtils.getMarkerIcon(context, iconFile, 50, 100));
                } else {
                    AppUtils.setMarkerIcon(context, vehicleMarker, "moving", 50, 100);
                }
            } else {
                AppUtils.setMarkerIcon(context, vehicleMarker, "moving", 50, 100);
            }

            // With two points or fewer, no polyline, stop markers or bounds are drawn. Above that,
            // the builder holds at least two points, so build() is never called on an empty
            // builder.
            if (routeArray.size() > 2) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Each pass adds point i to the polyline and checks point i+1 for a stop. With 4
                // points, the polyline gets 0, 1 and 2, and stops are checked on 1, 2 and 3; point
                // 0 never gets a stop marker.
                for (int i = 0; i < routeArray.size() - 1; i++) {
                    o endPos = routeArray.o(i).e();
                    o startPos = routeArray.o(i + 1).e();
                    LatLng stopPoint1 = new LatLng(endPos.p("latitude").b(), endPos.p("longitude").b());
                    addStopMarker(startPos);
                    routePoints.add(stopPoint1);
                    builder.include(stopPoint1);
                }

                PolylineOptions path = new PolylineOptions();

                path.addAll(routePoints);
                path.x(4);
                mapController.addPolyline(path);
                LatLngBounds bounds = builder.build();
                // The 10 px padding keeps edge points off the map border.
                googleMap.e(CameraUpdateFactory.newLatLngBounds(bounds, 10));
            }
        }
    }

    /**
     * Ignored until the map is ready, so a response arriving before onMapReady draws nothing.
     */
    public void loadRoute(o response) {
        if (googleMap != null) {
            i_2 data = response.p("route").d();
            if (data != null && !data.i() && data.size() > 0) {

                if(AppUtils.hasValue(response, "unit_of_speed")){
                    speedUnit = response.p("unit_of_speed").g();
                }
                unitOfSpeedText.setText(speedUnit);

                averageSpeedText.setText(response.p("avg_speed")+" "+speedUnit);
                topSpeedText.setText(response.p("top_speed")+" "+speedUnit);
                distanceText.setText(response.p("route_length")+" km");
                drivesDurationText.setText(response.p("drives_duration").g());
                stopsDurationText.setText(response.p("stops_duration").g());

                Log.i("data>>>>>", data.toString());

                // Keep moving points and stationary points that carry a stop event
                routeArray = new i_2();
                // A point with non-zero speed is added once even if it also carries a stop, since
                // the second add requires speed 0. Zero-speed points without a stop event are
                // dropped.
                for (l_2 jsonObject : data) {
                    o pos = (o) jsonObject;
                    if(pos.p("speed").c()!=0) {
                        routeArray.l(jsonObject);
                    }

                    if(pos.q("event")){
                        if(!pos.p("event").i()){
                            o event = pos.p("event").e();
                            if (pos.p("speed").c()==0) {
                                if (!event.i() && (event.p("event").g().equals("stop"))) {
                                    routeArray.l(jsonObject);
                                }
                            }

                        }
                    }


                }

                if (routeArray != null && routeArray.size() > 0) {

                    Message locationMessage = new Message();
                    // Max equals the point count, which is why showPoint bounds-checks progress.
                    progressBar.setMax(routeArray.size());
                    // Drawing is posted rather than done here, so it runs on the handler's looper
                    // after this method returns.
                    playbackHandler.sendMessage(locationMessage);

                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the first map instance if the callback fires again.
        if (this.googleMap == null) {
            this.googleMap = googleMap;
        }
        if (AppUtils.getMapType(context) == 2) {
            this.googleMap.n(4);
        } else {
            this.googleMap.n(AppUtils.getMapType(context));
        }
        this.googleMap.t(false);
        this.googleMap.l(false);
        this.googleMap.k(true);
        this.googleMap.i().c(false);
        this.googleMap.i().a(false);

        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View a(Marker marker) {
                // A fresh view is built for each call, so rows hidden for one marker are not
                // hidden for the next.
                View view = getLayoutInflater().inflate(R.layout.marker_info_window, null);

                LinearLayout addressLayout = (LinearLayout) view.findViewById(R.id.addressLinearLayout);
                LinearLayout arrivedLayout = (LinearLayout) view.findViewById(R.id.arrivedLinearLayout);
                LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.leftLinearLayout);
                LinearLayout durationLayout = (LinearLayout) view.findViewById(R.id.durationLinearLayout);

                TextView addressText = (TextView) view.findViewById(R.id.txt_marker_address);
                // Only stop markers are registered in stopEvents. For the start, end and vehicle
                // markers event is null, and their window hides the address row.
                o event = stopEvents.get(marker.a());
                if (AppUtils.hasValue(event, "address")) {
                    addressText.setText(event.p("address").g());
                } else {
                    // Each stop's address is fetched only until it is stored. fetchAddress puts it
                    // on the event, so the next time this window is built it is read directly.
                    if(event!=null) {
                        fetchAddress(marker, event, event.p("latitude").g(), event.p("longitude").g());
                    }else{
                        addressLayout.setVisibility(View.GONE);
                    }
                }
                if (vehicle != null) {
                    TextView objectText = (TextView) view.findViewById(R.id.txt_marker_object);
                    objectText.setText(vehicle.getName());
                }
                TextView arrivedText = (TextView) view.findViewById(R.id.txt_marker_came);
                if (AppUtils.hasValue(event, "stop_start")) {
                    arrivedText.setText(AppUtils.formatDate(event.p("stop_start").g(), "yyyy-MM-dd hh:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
                }else{
                    arrivedLayout.setVisibility(View.GONE);
                }
                TextView leftText = (TextView) view.findViewById(R.id.txt_marker_left);
                if (AppUtils.hasValue(event, "stop_end")) {
                    leftText.setText(AppUtils.formatDate(event.p("stop_end").g(), "yyyy-MM-dd hh:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
                }else{
                    leftLayout.setVisibility(View.GONE);
                }
                TextView stoppageText = (TextView) view.findViewById(R.id.txt_marker_duration);
                if (AppUtils.hasValue(event, "stop_duration")) {
                    stoppageText.setText(event.p("stop_duration").g());
                }else{
                    durationLayout.setVisibility(View.GONE);
                }

                return view;
            }

            @Override
            public View b(Marker marker) {
                return null;
            }
        });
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
        // Default 1x speed; it must match the first branch of the cycle below.
        playbackDelay = 1000;
        // Cycles the playback speed: a shorter delay per step plays faster
        speedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value outside the cycle resets to 1000 (1x).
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
        playbackHandler = new PlaybackHandler();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().i0(R.id.map);
        mapFragment.getMapAsync(this);

        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(new ProgressListener());

        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the touch while locked keeps the bar from moving during playback.
                return touchLocked;
            }
        });

        mapSwitchButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_map_switch:
                if (v.isSelected()) {
                    googleMap.n(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    googleMap.n(GoogleMap.MAP_TYPE_SATELLITE);
                }
                v.setSelected(!v.isSelected());
                break;
            case R.id.img_play:
                // The tag holds the button state: "Start", then alternating "Pause" and "Resume".
                // Neither start nor resume resets progressIndex, so playback continues from where
                // the seek bar points.
                if (v.getTag().equals("Start")) {

                    playButton.setTag("Pause");
                    speedLayout.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.ic_pause);
                    playing = true;
                    touchLocked = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The greyed thumb marks the bar as locked while playing.
                        progressBar.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.material_grey_200)));
                    }
                    playNextStep();

                } else if (v.getTag().equals("Pause")) {
                    // Pending animation frames are not cancelled. The current segment finishes,
                    // and the next playNextStep returns because playing is false.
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
                    playNextStep();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so they exist before the map or a route can use them.
        stopEvents = new HashMap<>();
        routePoints = new ArrayList<>();
        getArguments().getString("history_date");
    }

    void playNextStep() {
        // At least two points are needed to form a segment; otherwise nothing plays.
        if (playing && routeArray != null && !routeArray.i() && routeArray.size() > 1) {

            // Each call plays one segment, from progressIndex to progressIndex+1, and
            // animateMarker calls back when it finishes, so the chain ends at the last point. With
            // 5 points, segments start at indices 0 to 3 and playback stops at 4.
            if (progressIndex < routeArray.size() - 1) {
                o version1 = routeArray.o(progressIndex).e();
                speedText.setText(version1.p("speed").g());
                timeText.setText(AppUtils.formatDate(version1.p("dt_tracker").g(), "yyyy-MM-dd hh:mm:ss", "hh:mm:ss"));
                time2Text.setText(AppUtils.formatDate(version1.p("dt_tracker").g(), "yyyy-MM-dd hh:mm:ss", "a"));

                o version2 = routeArray.o((progressIndex+1)).e();
                LatLng markerLocation = new LatLng(version1.p("latitude").b(), version1.p("longitude").b());
                LatLng finalPosition = new LatLng(version2.p("latitude").b(), version2.p("longitude").b());
                animateMarker(markerLocation, finalPosition);
                // This also fires ProgressListener, which writes the same value back into
                // progressIndex. While playing, it does not call showPoint.
                progressBar.setProgress(++progressIndex);
                // The heading comes from the segment's destination point.
                vehicleMarker.i(Float.parseFloat(version2.p("angle").g()));

                // Tilt and bearing are both opt-in preferences. Bearing follows the segment's
                // direction; 0 keeps north up.
                float tilt = (AppUtils.getIntPreference(context, "tilt", 0) == 1) ? 80 : 0;
                float bearing = (AppUtils.getIntPreference(context, "bearing", 0) == 1) ? bearingBetween(markerLocation, finalPosition) : 0;

                CameraPosition.Builder builder = new CameraPosition.Builder()
                        .target(finalPosition);
                builder.a(bearing);
                builder.e(googleMap.h().c);
                builder.d(tilt);

                CameraPosition cameraPosition = builder.build();
                // The camera animation lasts playbackDelay, so it ends with the marker animation.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), playbackDelay, null);
            }
        }
    }

    // Moves the vehicle marker linearly between the two points, then continues with the next step.
    public void animateMarker(final LatLng startPosition, final LatLng finalPosition) {
        // Posts to the calling thread's looper, so frames run on the thread that started playback.
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        // Captured once, so a speed change takes effect from the next segment.
        final long duration = playbackDelay;

        Log.i("routeSpeednew>>>>>", String.valueOf(playbackDelay));

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // t runs from 0 to 1 over the duration. Frames are about 16 ms apart and t is not
                // clamped, so the last frame can pass 1: 1010 ms over 1000 gives 1.01 and ends the
                // segment.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Straight-line interpolation in degrees. With duration 1000, the frame at 500 ms
                // puts the marker at the midpoint.
                double longitude = t * finalPosition.c + (1 - t) * startPosition.c;
                double latitude = t * finalPosition.b + (1 - t) * startPosition.b;
                if (vehicleMarker != null) {
                    vehicleMarker.setPosition(new LatLng(latitude, longitude));
                }
                Log.i("routeSpeednew>t>t>t>t>", String.valueOf(t));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    // The next segment starts only after this one completes.
                    playNextStep();
                }
            }
        });
    }

    /**
     * Looks up the address for a stop's coordinates and stores it on the event under "address", so
     * later info windows need no request. Failures are ignored; the error path only shows a toast.
     */
    public void fetchAddress(Marker marker, o devInfo, String lat, String lng) {
        FleetService fleetService = ApiClient.createService(FleetService.class);
        fleetService.getAddress("Bearer " + AppUtils.getToken(context), lat, lng).R(new ApiCallback<o>(context, false) {

            @Override
            protected void onError(t<o> response) {
                o data = response.a();
                if (data != null && !data.i()) {
                    Toast.makeText(context, "Error: " + data.p("message").g(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onSuccess(t<o> response) {
                o data = response.a();
                if (AppUtils.isSuccessful(data, context)) {
                    if (AppUtils.hasValue(data, "address")) {
                        devInfo.n("address", data.p("address").g());
                        marker.k();
                    }
                }
            }

            @Override
            protected void onFailure(Throwable t) {
            }

        });

    }

    /**
     * progressIndex follows the bar for both user drags and programmatic setProgress. showPoint
     * runs only while paused, so during playback only the animation moves the marker.
     */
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
