// Stand-in for Highcharts Android HILegend: the real chart is drawn in a WebView (see
// core/HIChartView). An options bean: it keeps only what is read back and takes the rest without effect.
package com.highsoft.highcharts.common.hichartsclasses;

public class HILegend {

    public void setEnabled(Boolean enabled) {
    }
}
