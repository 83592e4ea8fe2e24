// Stand-in for Highcharts Android HICredits: the real chart is drawn in a WebView (see
// core/HIChartView). An options bean: it keeps only what is read back and takes the rest without effect.
package com.highsoft.highcharts.common.hichartsclasses;

public class HICredits {

    public void setEnabled(Boolean enabled) {
    }
}
