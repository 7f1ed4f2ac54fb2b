/*
 * Stand-in for achartengine's org.achartengine.chart.PointStyle (the chart library is not served):
 * how GraphicalView marks a series' points.
 */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
