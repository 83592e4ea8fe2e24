// Stand-in for Highcharts Android HIStates: the real chart is drawn in a WebView (see
// core/HIChartView). An options bean: it keeps only what is read back and takes the rest without effect.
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
