// Stand-in for MPAndroidChart v3 LineChart: MPAndroidChart v3 is served by no registry here (JitPack only), and
// this stand-in draws nothing: it keeps only what is read back and takes the rest without effect.
// A view usable in layouts; getData() gives the LineData it was given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
