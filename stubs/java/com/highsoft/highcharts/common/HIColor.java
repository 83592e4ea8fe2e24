// Stand-in for Highcharts Android HIColor: the real chart is drawn in a WebView (see
// core/HIChartView). A colour as Highcharts takes it: a plain colour or a linear gradient. Nothing
// reads a colour back here, so it keeps no value.
package com.highsoft.highcharts.common;

import java.util.LinkedList;

public class HIColor {

    private HIColor() {
    }

    public static HIColor initWithRGB(int red, int green, int blue) {
        return new HIColor();
    }

    public static HIColor initWithRGBA(int red, int green, int blue, double alpha) {
        return new HIColor();
    }

    public static HIColor initWithLinearGradient(HIGradient gradient, LinkedList<HIStop> stops) {
        return new HIColor();
    }
}
