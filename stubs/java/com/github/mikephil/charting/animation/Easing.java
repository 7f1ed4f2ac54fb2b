/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (the chart library is
 * not served): the easing PieChart.animateY is given.
 */
package com.github.mikephil.charting.animation;

public class Easing {
    private Easing() {
    }

    public enum EasingOption {
        /** Slow start, slow end. */
        EaseInOutQuad
    }
}
