/*
 * Stand-in for achartengine's org.achartengine.renderer.XYSeriesRenderer (the chart library is not
 * served): how GraphicalView draws one series. Settings the simple view does not draw (legend
 * item, spacing between shown values) are taken and left unused.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    public int color = Color.BLUE;
    public PointStyle pointStyle;
    public boolean fillPoints;
    public boolean displayChartValues;
    public float chartValuesSpacing;
    public float chartValuesTextSize = 10f;
    public float lineWidth = 1f;

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }

    public void setDisplayChartValuesDistance(int distance) {
    }

    public void setChartValuesSpacing(float spacing) {
        this.chartValuesSpacing = spacing;
    }

    public void setChartValuesTextSize(float textSize) {
        this.chartValuesTextSize = textSize;
    }

    public void setShowLegendItem(boolean showLegendItem) {
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
