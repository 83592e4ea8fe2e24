// Stand-in for Google Maps SDK (play-services-maps) BitmapDescriptorFactory: the SDK is served only
// with Google Play services, absent here. Makes descriptors that keep the bitmap they are given; the
// default pin has none (its hue only matters on a drawn map).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // Works before any map exists; the real factory fails until the Maps SDK is initialised.
        return new BitmapDescriptor(image);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0.0f || hue >= 360.0f) {
            throw new IllegalArgumentException("Hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(null);
    }
}
