// Stand-in for MPAndroidChart v3 BarData: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps only what is read back and takes the rest without effect.
// Adds the width of the bars, in x-axis units (taken, not kept).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    /**
     * The width is dropped here, whereas the library's data keeps it.
     */
    public void setBarWidth(float mBarWidth) {
    }
}
