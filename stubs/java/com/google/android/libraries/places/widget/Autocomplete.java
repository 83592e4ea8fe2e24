// Stand-in for Google Places SDK (com.google.android.libraries.places) Autocomplete: place search is a
// Google service, unreachable here. The intent starts the stand-in AutocompleteActivity; the chosen
// place comes back in the result intent, where a test puts it:
//   new Intent().putExtra(Autocomplete.EXTRA_PLACE, Place.builder().setName(..).setAddress(..).setLatLng(..).build())
// and, for RESULT_ERROR, optionally a Status under EXTRA_STATUS.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {

    /** Test-facing: where the result intent carries the chosen Place. */
    public static final String EXTRA_PLACE = "places/selected_place";
    /** Test-facing: where an error result intent carries its Status. */
    public static final String EXTRA_STATUS = "places/status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {

        /** Mode and fields shape the search screen, which the stand-in activity does not have. */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> placeFields) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
