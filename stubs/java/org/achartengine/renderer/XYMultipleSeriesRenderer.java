/*
 * Stand-in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer (the chart library
 * is not served): axes, labels and margins of a line chart drawn by GraphicalView. Settings the
 * simple view does not draw (titles, legend, grid, orientation, panning and zooming, the count of
 * automatic x labels) are taken and left unused. Text sizes are in pixels.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {
    public enum Orientation {
        HORIZONTAL
    }

    public float labelsTextSize = 10f;
    public float pointSize = 3f;
    public int marginsColor = Color.TRANSPARENT;
    public int xLabelsColor = Color.LTGRAY;
    public int yLabelsColor = Color.LTGRAY;
    public double xAxisMin;
    public double xAxisMax;
    public double yAxisMin;
    public double yAxisMax;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;
    public int yLabels = 5;
    public float yLabelsPadding;
    public float xLabelsPadding;
    /** top, left, bottom, right, in pixels. */
    public int[] margins = {20, 30, 10, 20};
    public final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

    public void setOrientation(Orientation orientation) {
    }

    public void setXTitle(String title) {
    }

    public void setYTitle(String title) {
    }

    public void setAxisTitleTextSize(float textSize) {
    }

    public void setChartTitle(String title) {
    }

    public void setChartTitleTextSize(float textSize) {
    }

    public void setLabelsTextSize(float textSize) {
        this.labelsTextSize = textSize;
    }

    public void setLegendTextSize(float textSize) {
    }

    public void setPointSize(float size) {
        this.pointSize = size;
    }

    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    public void setXLabelsColor(int color) {
        this.xLabelsColor = color;
    }

    /** The simple view has one y axis, index 0. */
    public void setYLabelsColor(int scale, int color) {
        this.yLabelsColor = color;
    }

    public void setYAxisMin(double min) {
        this.yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    public void setYLabelsAlign(Paint.Align align) {
        this.yLabelsAlign = align;
    }

    public void setYLabels(int count) {
        this.yLabels = count;
    }

    public void setYLabelsPadding(float padding) {
        this.yLabelsPadding = padding;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void setXLabels(int count) {
    }

    public void setXAxisMin(double min) {
        this.xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    public void setXLabelsPadding(float padding) {
        this.xLabelsPadding = padding;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setShowGrid(boolean showGrid) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }
}
