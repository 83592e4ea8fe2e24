// Stand-in for Highcharts Android HIGradient: the real chart is drawn in a WebView (see
// core/HIChartView). The direction of a linear gradient, from (x1, y1) to (x2, y2) in fractions of
// the shape; by default top to bottom.
package com.highsoft.highcharts.common;

import java.util.HashMap;
import java.util.Map;

public class HIGradient {

    private final float x1 = 0, y1 = 0, x2 = 0, y2 = 1;

    public Map<String, Object> getData() {
        Map<String, Object> map = new HashMap<>();
        map.put("x1", x1);
        map.put("y1", y1);
        map.put("x2", x2);
        map.put("y2", y2);
        return map;
    }
}
