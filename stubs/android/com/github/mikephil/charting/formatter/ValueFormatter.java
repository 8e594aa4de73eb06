// Stand-in for MPAndroidChart's ValueFormatter (not served by any registry): turns values into the
// texts drawn on bars, slices and the x axis; as it is, whole numbers without decimals, others with one.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format(Locale.US, "%.1f", value);
    }
}
