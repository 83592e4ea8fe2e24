// Stand-in for MPAndroidChart v3 YAxis: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps what the app gives it so it can be read back.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    protected boolean mDrawZeroLine = false;

    public void setDrawZeroLine(boolean mDrawZeroLine) {
        this.mDrawZeroLine = mDrawZeroLine;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }
}
