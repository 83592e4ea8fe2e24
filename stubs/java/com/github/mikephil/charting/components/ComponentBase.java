// Stand-in for MPAndroidChart v3 ComponentBase: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps what the app gives it so it can be read back.
// The part every chart component shares: enabled, and the typeface of its text.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected Typeface mTypeface;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTypeface(Typeface tf) {
        mTypeface = tf;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
