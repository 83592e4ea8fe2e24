// Stand-in for Highcharts Android HIArea: the real chart is drawn in a WebView (see
// core/HIChartView). An options bean: it keeps only what is read back and takes the rest without effect.
package com.highsoft.highcharts.common.hichartsclasses;

import com.highsoft.highcharts.common.HIColor;

public class HIArea extends HISeries {

    public void setFillColor(HIColor fillColor) {
    }
}
