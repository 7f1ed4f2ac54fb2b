/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (the chart
 * library is not served): the chart's description text, which the stand-in's PieChart does not
 * draw; a(boolean) is the switch the code turns off.
 */
package com.github.mikephil.charting.components;

public class Description {
    public void a(boolean enabled) {
    }
}
