/*
 * A TextView subclass that swaps its typeface for an icon font bundled in the assets.
 */
package com.veltarel.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the FontAwesome icon font, so its text (R.string.fa_* glyphs) shows as
 * icons. Used from XML.
 */
public class FontAwesome extends TextView {

    /**
     * Only this two-argument constructor exists, so the view is built by inflation. Every instance
     * loads the font file again, and a missing asset makes createFromAsset throw.
     */
    public FontAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf"));
    }
}
