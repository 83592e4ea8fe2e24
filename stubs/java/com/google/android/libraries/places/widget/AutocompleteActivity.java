// Stand-in for Google Places SDK (com.google.android.libraries.places) AutocompleteActivity: place
// search is a Google service, unreachable here, so if started it finishes at once with no place
// (RESULT_CANCELED). A test delivers the result instead: RESULT_OK with a place, or RESULT_ERROR.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.os.Bundle;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
