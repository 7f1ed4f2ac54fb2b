/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (the chart library is
 * not served), with the setters under the names the code calls them: a(List) sets the slice colours,
 * used in turn; c(float) and d(float), the gap between slices and the shift of a highlighted slice,
 * are taken and left unused by the stand-in's simple PieChart.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));

    /** The label names the set in a legend, which the stand-in does not draw. */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<PieEntry>() : entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public void a(List<Integer> colors) {
        if (colors != null && !colors.isEmpty()) {
            this.colors = colors;
        }
    }

    /** The colour of the slice at this index. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void c(float sliceSpace) {
    }

    public void d(float selectionShift) {
    }
}
