// Stand-in for Google Maps SDK (play-services-maps) Marker: the SDK is served only with Google Play
// services, absent here. A live marker kept by the stand-in GoogleMap: its setters change what the
// map keeps, remove() takes it off the map, and the info window calls go to the map, which builds the
// window with the app's InfoWindowAdapter.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.internal.OverlayHost;

public final class Marker {

    private final OverlayHost host;
    private final String id;
    private LatLng position;
    /**
     * Title and draggable are fixed when the marker is made in this stub, unlike the real Marker,
     * whose setTitle and setDraggable can change them later.
     */
    private final String title;
    private BitmapDescriptor icon;
    private final boolean draggable;
    private float rotation;
    private boolean visible = true;

    public Marker(OverlayHost host, String id, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.host = host;
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.draggable = options.draggable;
        this.rotation = options.rotation;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new NullPointerException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor iconDescriptor) {
        this.icon = iconDescriptor;
    }

    /** Test-facing: the icon last given (null: the default pin). The real Marker has no getter. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /** Where the icon sits on the position only matters on a drawn map; nothing is drawn here. */
    public void setAnchor(float anchorU, float anchorV) {
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            host.hideInfoWindow(this);
        }
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        host.removeOverlay(this);
    }
}
