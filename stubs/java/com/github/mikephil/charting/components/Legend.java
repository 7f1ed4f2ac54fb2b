/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (the chart library is
 * not served), with the setters under the names the code calls them (a, b, c, d, e, f: switches,
 * placement, form, sizes, offsets and the text colour). The stand-in's PieChart draws no legend, so
 * the settings are taken and left unused.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendVerticalAlignment {
        CENTER
    }

    public enum LegendHorizontalAlignment {
        LEFT
    }

    public enum LegendOrientation {
        VERTICAL
    }

    public enum LegendForm {
        DEFAULT
    }

    public void a(boolean value) {
    }

    public void b(boolean value) {
    }

    public void c(boolean value) {
    }

    public void a(LegendVerticalAlignment alignment) {
    }

    public void a(LegendHorizontalAlignment alignment) {
    }

    public void a(LegendOrientation orientation) {
    }

    public void a(LegendForm form) {
    }

    public void a(float value) {
    }

    public void b(float value) {
    }

    public void c(float value) {
    }

    public void d(float value) {
    }

    public void e(float value) {
    }

    public void f(float value) {
    }

    public void b(int color) {
    }
}
