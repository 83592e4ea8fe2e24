// Stand-in for Highcharts Android HIHover: the real chart is drawn in a WebView (see
// core/HIChartView). A plain options bean, kept so the chart's options can be read back.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIHover {

    private Number lineWidth;

    public Number getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(Number lineWidth) {
        this.lineWidth = lineWidth;
    }
}
