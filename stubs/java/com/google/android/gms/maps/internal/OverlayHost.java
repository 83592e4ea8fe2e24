// Part of the stand-in for Google Maps SDK (play-services-maps): the SDK is served only with Google
// Play services, absent here. The link from a drawn Marker / Circle / Polygon / Polyline back to the
// stand-in GoogleMap that keeps it (the real SDK uses its own internal delegates for this).
package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.model.Marker;

public interface OverlayHost {

    void removeOverlay(Object overlay);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);
}
