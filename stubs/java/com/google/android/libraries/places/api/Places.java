// Stand-in for Google Places SDK (com.google.android.libraries.places): place search is a Google
// service, unreachable here. Keeps the key it is initialised with and, like the real SDK, refuses a
// client before that.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        Places.apiKey = apiKey;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        // An empty client, unlike the real PlacesClient, which declares the place requests.
        return new PlacesClient() {
        };
    }
}
