// Stand-in for MPAndroidChart v3 BarChart: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps only what is read back and takes the rest without effect.
// A view usable in layouts; getData() gives the BarData it was given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
