// Stand-in for Highcharts Android HIMarker: the real chart is drawn in a WebView (see
// core/HIChartView). A plain options bean, kept so the chart's options can be read back.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIMarker {

    private Number radius;

    public Number getRadius() {
        return radius;
    }

    public void setRadius(Number radius) {
        this.radius = radius;
    }
}
