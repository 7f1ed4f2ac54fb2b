/*
 * Stand-in for MPAndroidChart's percent value formatter, under the name the code uses,
 * com.github.mikephil.charting.b.f (the chart library is not served): 25.04 reads "25.0 %".
 */
package com.github.mikephil.charting.b;

import java.util.Locale;

public class f {
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
