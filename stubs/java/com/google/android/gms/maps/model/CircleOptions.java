// Stand-in for Google Maps SDK (play-services-maps) CircleOptions: the SDK is served only with Google
// Play services, absent here. Collects where a circle is and whether it shows; GoogleMap.addCircle
// reads it. Colours and stroke only matter on a drawn map, and nothing is drawn here.
package com.google.android.gms.maps.model;

/**
 * Has none of the real CircleOptions getters, such as getCenter, getRadius or getFillColor.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    boolean visible = true;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radiusInMeters) {
        this.radius = radiusInMeters;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
