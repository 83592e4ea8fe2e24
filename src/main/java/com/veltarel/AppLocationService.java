/*
 * Wraps the system LocationManager so callers can ask for the last cached position of a given
 * provider. The manager is looked up once in the constructor and reused by every getLocation call.
 */
package com.veltarel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the phone's position for the screens that centre a map on it. Callers check the
 * location permissions first.
 */
public class AppLocationService {

    private final LocationManager locationManager;

    public AppLocationService(Context context) {
        // Looked up once here, so later getLocation calls do not need a Context.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The latest fix the provider has, or null when it has none.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation(String provider) {
        // No new fix is requested, so this answers at once with the cached value. The SuppressLint
        // only silences the lint check; without the permission the call throws SecurityException.
        return locationManager.getLastKnownLocation(provider);
    }
}
