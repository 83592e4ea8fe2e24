// Stand-in for Highcharts Android HIStop: the real chart is drawn in a WebView (see
// core/HIChartView). One colour stop of a gradient, at a position from 0 to 1.
package com.highsoft.highcharts.common;

public class HIStop {

    /**
     * Position and colour are dropped here.
     */
    public HIStop(float position, HIColor color) {
    }
}
