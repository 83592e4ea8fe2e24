// Stand-in for Highcharts Android HIPlotOptions: the real chart is drawn in a WebView (see
// core/HIChartView). An options bean: it keeps only what is read back and takes the rest without effect.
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
