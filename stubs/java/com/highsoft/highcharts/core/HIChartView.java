// Stand-in for Highcharts Android (com.highsoft.highcharts) HIChartView: the real view draws its chart
// with Highcharts JavaScript in a WebView, which renders nothing under Robolectric, and the build takes
// no jar of it. This view draws nothing; it keeps the options it is given (series data included) so
// they can be read back with getOptions().
package com.highsoft.highcharts.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.highsoft.highcharts.common.hichartsclasses.HIOptions;

public class HIChartView extends FrameLayout {

    private HIOptions options;

    public HIChartView(Context context) {
        super(context);
    }

    public HIChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptions(HIOptions options) {
        this.options = options;
    }

    public HIOptions getOptions() {
        return options;
    }

    /** Re-renders the chart from the options it holds. */
    public void reload() {
        // Only asks for a redraw of the empty frame; unlike the real view, no chart is rendered
        // from the options.
        invalidate();
    }
}
