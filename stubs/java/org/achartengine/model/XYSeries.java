/*
 * Stand-in for achartengine's org.achartengine.model.XYSeries (the chart library is not served):
 * the points of one line, in the order added.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final List<double[]> points = new ArrayList<double[]>();

    /** The title names the series in a legend, which the stand-in's view does not draw. */
    public XYSeries(String title) {
    }

    public void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    /** Each point as {x, y}. */
    public List<double[]> getPoints() {
        return points;
    }
}
