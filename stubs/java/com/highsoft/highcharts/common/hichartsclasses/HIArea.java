// Stand-in for Highcharts Android HIArea: the real chart is drawn in a WebView (see
// core/HIChartView). A plain options bean, kept so the chart's options can be read back.
package com.highsoft.highcharts.common.hichartsclasses;

import com.highsoft.highcharts.common.HIColor;

public class HIArea extends HISeries {

    private HIColor fillColor;

    public HIColor getFillColor() {
        return fillColor;
    }

    public void setFillColor(HIColor fillColor) {
        this.fillColor = fillColor;
    }
}
