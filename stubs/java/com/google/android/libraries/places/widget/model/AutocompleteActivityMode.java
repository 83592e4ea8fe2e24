// Stand-in for Google Places SDK (com.google.android.libraries.places) AutocompleteActivityMode: place
// search is a Google service, unreachable here. The mode the app asks for.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    /**
     * The real enum also has OVERLAY.
     */
    FULLSCREEN
}
