// Stand-in for Google Maps SDK (play-services-maps) Polyline: the SDK is served only with Google Play
// services, absent here. A live line kept by the stand-in GoogleMap; setPoints changes what it keeps.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private List<LatLng> points;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
    }

    /** A copy, as in the real SDK: changes show on the line only through setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
