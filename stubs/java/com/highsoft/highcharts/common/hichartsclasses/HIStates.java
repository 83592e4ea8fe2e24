// Stand-in for Highcharts Android HIStates: the real chart is drawn in a WebView (see
// core/HIChartView). A plain options bean, kept so the chart's options can be read back.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIStates {

    private HIHover hover;

    public HIHover getHover() {
        return hover;
    }

    public void setHover(HIHover hover) {
        this.hover = hover;
    }
}
