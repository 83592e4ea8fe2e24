// Stand-in for Google Places SDK (com.google.android.libraries.places) PlacesClient: place search is a
// Google service, unreachable here. The app only creates a client and asks it nothing.
package com.google.android.libraries.places.api.net;

/**
 * Empty here, unlike the real interface, which declares the place requests.
 */
public interface PlacesClient {
}
