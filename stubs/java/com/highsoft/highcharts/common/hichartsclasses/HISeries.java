// Stand-in for Highcharts Android HISeries: the real chart is drawn in a WebView (see
// core/HIChartView). A plain options bean, kept so the chart's options can be read back.
// The data is kept as given: one entry per point (here [x, y] arrays).
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

public class HISeries {

    private String name;
    private ArrayList data;
    private Number lineWidth;
    private HIMarker marker;
    private HIStates states;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList getData() {
        return data;
    }

    public void setData(ArrayList data) {
        this.data = data;
    }

    public Number getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(Number lineWidth) {
        this.lineWidth = lineWidth;
    }

    public HIMarker getMarker() {
        return marker;
    }

    public void setMarker(HIMarker marker) {
        this.marker = marker;
    }

    public HIStates getStates() {
        return states;
    }

    public void setStates(HIStates states) {
        this.states = states;
    }
}
