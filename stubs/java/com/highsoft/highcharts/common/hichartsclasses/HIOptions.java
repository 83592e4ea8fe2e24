// Stand-in for Highcharts Android HIOptions: the real chart is drawn in a WebView (see
// core/HIChartView). An options bean: it keeps only what is read back and takes the rest without effect.
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

public class HIOptions {

    private ArrayList<HISeries> series;

    public void setChart(HIChart chart) {
    }

    public void setCredits(HICredits credits) {
    }

    public void setExporting(HIExporting exporting) {
    }

    public void setLegend(HILegend legend) {
    }

    public void setPlotOptions(HIPlotOptions plotOptions) {
    }

    public ArrayList<HISeries> getSeries() {
        return series;
    }

    public void setSeries(ArrayList<HISeries> series) {
        this.series = series;
    }

    public void setSubtitle(HISubtitle subtitle) {
    }

    public void setTitle(HITitle title) {
    }

    public void setXAxis(ArrayList<HIXAxis> xAxis) {
    }

    public void setYAxis(ArrayList<HIYAxis> yAxis) {
    }
}
