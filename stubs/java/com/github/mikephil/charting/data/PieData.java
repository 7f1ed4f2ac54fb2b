/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieData (the chart library is not
 * served), with the setters under the names the code calls them: a(boolean) draws the values on the
 * slices or not, b(int) is their colour, a(float) their text size in dp, a(f) their formatter.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.b.f;

public class PieData {
    private final PieDataSet dataSet;
    public boolean drawValues = true;
    public int valueTextColor = Color.BLACK;
    public float valueTextSize = 10f;
    public f valueFormatter;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void a(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void b(int color) {
        this.valueTextColor = color;
    }

    public void a(float textSize) {
        this.valueTextSize = textSize;
    }

    public void a(f formatter) {
        this.valueFormatter = formatter;
    }
}
