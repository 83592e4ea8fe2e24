// Stand-in for Google Maps SDK (play-services-maps) Circle: the SDK is served only with Google Play
// services, absent here. A live circle kept by the stand-in GoogleMap; remove() takes it off the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.internal.OverlayHost;

/**
 * Centre and radius are fixed here; the real Circle also has setCenter, setRadius and stroke and
 * fill calls.
 */
public final class Circle {

    private final OverlayHost host;
    private final LatLng center;
    private final double radius;
    private boolean visible;

    public Circle(OverlayHost host, CircleOptions options) {
        if (options.center == null) {
            throw new IllegalArgumentException("no center in CircleOptions");
        }
        this.host = host;
        this.center = options.center;
        this.radius = options.radius;
        this.visible = options.visible;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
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
