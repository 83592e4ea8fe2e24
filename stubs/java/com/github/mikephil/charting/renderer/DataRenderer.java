// Stand-in for MPAndroidChart v3 DataRenderer: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps only what is read back and takes the rest without effect.
// Holds the paint the chart's values would be drawn with (the app sets a shader on it).
package com.github.mikephil.charting.renderer;

import android.graphics.Paint;

/**
 * Concrete, with no constructor arguments and no draw methods, unlike the real abstract
 * DataRenderer, which takes an animator and a view-port handler.
 */
public class DataRenderer {

    protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint getPaintRender() {
        return mRenderPaint;
    }
}
