/*
 * Stand-in for achartengine's org.achartengine.model.XYMultipleSeriesDataset (the chart library is
 * not served): the series of one chart; the i-th is drawn with the renderer's i-th series renderer.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries xySeries) {
        series.add(xySeries);
    }

    public List<XYSeries> getSeries() {
        return series;
    }
}
