// Stand-in for Google Maps SDK (play-services-maps) MarkerOptions: the SDK is served only with Google
// Play services, absent here. Collects what a marker is made with; GoogleMap.addMarker reads it.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    BitmapDescriptor icon;
    boolean draggable;
    float rotation;

    public MarkerOptions position(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * The snippet is dropped in this stub, unlike the real MarkerOptions, which keeps it for
     * getSnippet and the default info window.
     */
    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        this.icon = iconDescriptor;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /** Lying flat on the map only matters on a drawn map; nothing is drawn here. */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }
}
