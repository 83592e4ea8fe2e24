// Stand-in for Google Maps SDK (play-services-maps) Polygon: the SDK is served only with Google Play
// services, absent here. A live polygon kept by the stand-in GoogleMap; remove() takes it off the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.internal.OverlayHost;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final OverlayHost host;
    private final List<LatLng> points;
    private boolean visible;

    public Polygon(OverlayHost host, PolygonOptions options) {
        this.host = host;
        this.points = new ArrayList<>(options.points);
        this.visible = options.visible;
    }

    /** A copy, as in the real SDK. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        host.removeOverlay(this);
    }
}
