// Stand-in for Highcharts Android HISeries: the real chart is drawn in a WebView (see
// core/HIChartView). An options bean: it keeps only what is read back and takes the rest without effect.
// The data is kept as given: one entry per point (here [x, y] arrays).
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

public class HISeries {

    private ArrayList data;
    private HIMarker marker;

    public void setName(String name) {
    }

    public ArrayList getData() {
        return data;
    }

    public void setData(ArrayList data) {
        this.data = data;
    }

    public void setLineWidth(Number lineWidth) {
    }

    public HIMarker getMarker() {
        return marker;
    }

    public void setMarker(HIMarker marker) {
        this.marker = marker;
    }

    public void setStates(HIStates states) {
    }
}
