// Stand-in for Google Maps SDK (play-services-maps) CameraUpdateFactory: the SDK is served only with
// Google Play services, absent here. Builds the camera moves the app asks for; fitting bounds uses the
// Web Mercator world of the real map (256 dp wide at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((current, width, height, density) -> cameraPosition);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /** Fits the bounds into the map's own size, less the padding (in px) on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // The real SDK throws IllegalStateException when this is applied before the map view is
        // laid out; here fit just keeps the zoom.
        return new CameraUpdate((current, width, height, density) ->
                fit(bounds, width - 2 * padding / density, height - 2 * padding / density, current.zoom));
    }

    /** Fits the bounds into a width x height px area, less the padding (in px) on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate((current, mapWidth, mapHeight, density) ->
                fit(bounds, (width - 2 * padding) / density, (height - 2 * padding) / density, current.zoom));
    }

    /**
     * Centre of the bounds, at the largest zoom showing all of them in a widthDp x heightDp area.
     * An area not laid out yet (no size) keeps the current zoom.
     */
    private static CameraPosition fit(LatLngBounds bounds, float widthDp, float heightDp, float currentZoom) {
        float zoom = currentZoom;
        if (widthDp > 0 && heightDp > 0) {
            double longitudeSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (longitudeSpan < 0) {
                longitudeSpan += 360.0;
            }
            double latitudeSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
            double zoomX = longitudeSpan == 0 ? MAX_ZOOM : log2(widthDp * 360.0 / (256.0 * longitudeSpan));
            double zoomY = latitudeSpan == 0 ? MAX_ZOOM : log2(heightDp * 2.0 * Math.PI / (256.0 * latitudeSpan));
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        }
        return new CameraPosition(bounds.getCenter(), zoom, 0.0f, 0.0f);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4.0 + Math.toRadians(latitude) / 2.0));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
