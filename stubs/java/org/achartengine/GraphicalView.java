/*
 * Stand-in for achartengine's chart view org.achartengine.GraphicalView (the chart library is not
 * served): a plain View that draws each series as a polyline with its points and values over the
 * renderer's axis ranges, with the y value labels and the x text labels.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;
import java.util.Map;

/**
 * Fills the view with marginsColor, then fits the plot inside the margins, leaving room below for
 * the x labels, and draws nothing more if that area is empty. It then draws the axes, yLabels+1
 * evenly spaced y values, the x text labels, and each series with the series renderer at the same
 * index. Unlike achartengine's view, it has no touch, pan or zoom handling and draws no titles,
 * legend or grid.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left, top, right, bottom;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        canvas.drawColor(r.marginsColor);
        // margins: top, left, bottom, right; the x labels get room below the bottom margin
        left = r.margins[1];
        top = r.margins[0];
        right = getWidth() - r.margins[3];
        bottom = getHeight() - r.margins[2] - r.labelsTextSize - r.xLabelsPadding;
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r.labelsTextSize);
        paint.setColor(r.yLabelsColor);
        paint.setTextAlign(r.yLabelsAlign);
        for (int i = 0; i <= r.yLabels && r.yLabels > 0; i++) {
            double value = r.yAxisMin + (r.yAxisMax - r.yAxisMin) * i / r.yLabels;
            canvas.drawText(label(value), left - r.yLabelsPadding, y(value) - 2f, paint);
        }
        paint.setColor(r.xLabelsColor);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : r.xTextLabels.entrySet()) {
            canvas.drawText(label.getValue(), x(label.getKey()), bottom + r.xLabelsPadding + r.labelsTextSize, paint);
        }

        List<XYSeries> series = dataset.getSeries();
        for (int s = 0; s < series.size() && s < r.seriesRenderers.size(); s++) {
            drawSeries(canvas, series.get(s).getPoints(), r.seriesRenderers.get(s));
        }
    }

    private void drawSeries(Canvas canvas, List<double[]> points, XYSeriesRenderer sr) {
        Path line = new Path();
        for (int i = 0; i < points.size(); i++) {
            float px = x(points.get(i)[0]);
            float py = y(points.get(i)[1]);
            if (i == 0) {
                line.moveTo(px, py);
            } else {
                line.lineTo(px, py);
            }
        }
        paint.setColor(sr.color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(sr.lineWidth);
        canvas.drawPath(line, paint);

        paint.setTextSize(sr.chartValuesTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (double[] point : points) {
            float px = x(point[0]);
            float py = y(point[1]);
            if (sr.pointStyle == PointStyle.CIRCLE) {
                paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(px, py, renderer.pointSize, paint);
            }
            if (sr.displayChartValues) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(label(point[1]), px, py - renderer.pointSize - sr.chartValuesSpacing, paint);
            }
        }
    }

    private float x(double value) {
        double span = renderer.xAxisMax - renderer.xAxisMin;
        return (float) (left + (right - left) * (value - renderer.xAxisMin) / (span > 0 ? span : 1));
    }

    private float y(double value) {
        double span = renderer.yAxisMax - renderer.yAxisMin;
        return (float) (bottom - (bottom - top) * (value - renderer.yAxisMin) / (span > 0 ? span : 1));
    }

    private static String label(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
