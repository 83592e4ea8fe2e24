// Stand-in for Google Maps SDK (play-services-maps) OnMapReadyCallback: the SDK is served only with
// Google Play services, absent here. SupportMapFragment hands its GoogleMap to it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
