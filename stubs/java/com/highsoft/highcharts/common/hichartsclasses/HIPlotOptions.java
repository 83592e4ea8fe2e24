// Stand-in for Highcharts Android HIPlotOptions: the real chart is drawn in a WebView (see
// core/HIChartView). A plain options bean, kept so the chart's options can be read back.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIPlotOptions {

    private HIArea area;

    public HIArea getArea() {
        return area;
    }

    public void setArea(HIArea area) {
        this.area = area;
    }
}
