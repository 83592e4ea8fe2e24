// Stand-in for MPAndroidChart v3 ComponentBase: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps only what is read back and takes the rest without effect.
// The part every chart component shares: enabled, and the typeface of its text (taken, not kept).
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    /**
     * Both settings are dropped here, whereas the library's component keeps them.
     */
    public void setEnabled(boolean enabled) {
    }

    public void setTypeface(Typeface tf) {
    }
}
