// Stand-in for Highcharts Android HITitle: the real chart is drawn in a WebView (see
// core/HIChartView). An options bean: it keeps only what is read back and takes the rest without effect.
package com.highsoft.highcharts.common.hichartsclasses;

public class HITitle {

    public void setText(String text) {
    }
}
