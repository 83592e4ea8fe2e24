/*
 * Keeps one Typeface in a static field. The first caller's context loads it, and every later call
 * returns that same object.
 */
package com.veltarel.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's text font, loaded from the assets once.
 */
public class FontUtils {

    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Regular.ttf");
        }
        return typeface;
    }
}
