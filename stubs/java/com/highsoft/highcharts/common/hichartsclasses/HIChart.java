// Stand-in for Highcharts Android HIChart: the real chart is drawn in a WebView (see
// core/HIChartView). A plain options bean, kept so the chart's options can be read back.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIChart {

    private String zoomType;

    public String getZoomType() {
        return zoomType;
    }

    public void setZoomType(String zoomType) {
        this.zoomType = zoomType;
    }
}
