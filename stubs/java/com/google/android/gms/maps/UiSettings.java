// Stand-in for Google Maps SDK (play-services-maps) UiSettings: the SDK is served only with Google
// Play services, absent here. Takes the map controls the app switches on or off; nothing is drawn.
package com.google.android.gms.maps;

/**
 * Stores nothing and lacks the real class's getters, such as isZoomControlsEnabled.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
