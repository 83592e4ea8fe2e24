// Stand-in for MPAndroidChart v3 AxisBase: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps only what is read back and takes the rest without effect.
// Takes the axis settings and the value formatter that turns axis values into labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setAxisMinimum(float min) {
    }

    /** @deprecated Use setAxisMinimum(float) instead. */
    @Deprecated
    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    /**
     * The formatter is dropped, whereas the library's axis keeps it to label values.
     */
    public void setValueFormatter(IAxisValueFormatter f) {
    }
}
