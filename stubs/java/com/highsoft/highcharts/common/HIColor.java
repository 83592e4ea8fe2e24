// Stand-in for Highcharts Android HIColor: the real chart is drawn in a WebView (see
// core/HIChartView). A colour as Highcharts takes it; getData() gives the value sent to the chart:
// "rgb(r,g,b)", "rgba(r,g,b,a)", or for a linear gradient a map of its direction ("linearGradient")
// and its stops ([position, colour] pairs).
package com.highsoft.highcharts.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HIColor {

    private final Object data;

    private HIColor(Object data) {
        this.data = data;
    }

    public static HIColor initWithRGB(int red, int green, int blue) {
        return new HIColor("rgb(" + red + "," + green + "," + blue + ")");
    }

    public static HIColor initWithRGBA(int red, int green, int blue, double alpha) {
        return new HIColor("rgba(" + red + "," + green + "," + blue + "," + alpha + ")");
    }

    public static HIColor initWithLinearGradient(HIGradient gradient, LinkedList<HIStop> stops) {
        List<List<Object>> stopData = new ArrayList<>();
        for (HIStop stop : stops) {
            stopData.add(Arrays.asList((Object) stop.position, stop.color.getData()));
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("linearGradient", gradient.getData());
        map.put("stops", stopData);
        return new HIColor(map);
    }

    public Object getData() {
        return data;
    }
}
