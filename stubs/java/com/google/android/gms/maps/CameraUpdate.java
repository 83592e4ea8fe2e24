// Stand-in for Google Maps SDK (play-services-maps) CameraUpdate: the SDK is served only with Google
// Play services, absent here. A camera move made by CameraUpdateFactory, which GoogleMap.moveCamera /
// animateCamera apply to the camera position it keeps.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    /** Gives the camera after the move, from the camera before it and the map's size in dp. */
    interface Move {
        CameraPosition apply(CameraPosition current, float mapWidthDp, float mapHeightDp, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
