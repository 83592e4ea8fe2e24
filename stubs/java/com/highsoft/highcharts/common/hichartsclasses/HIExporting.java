// Stand-in for Highcharts Android HIExporting: the real chart is drawn in a WebView (see
// core/HIChartView). A plain options bean, kept so the chart's options can be read back.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIExporting {

    private Boolean enabled;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
