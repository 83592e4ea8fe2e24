// Stand-in for Google Maps SDK (play-services-maps) BitmapDescriptor: the SDK is served only with
// Google Play services, absent here. Keeps the bitmap a marker is drawn with so a test can read which
// icon the app chose.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Test-facing: the bitmap given to BitmapDescriptorFactory.fromBitmap, or null for the default pin. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
