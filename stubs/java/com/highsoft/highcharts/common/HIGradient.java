// Stand-in for Highcharts Android HIGradient: the real chart is drawn in a WebView (see
// core/HIChartView). The direction of a linear gradient (by default top to bottom).
package com.highsoft.highcharts.common;

/**
 * Empty here; the real class keeps the gradient's direction.
 */
public class HIGradient {
}
