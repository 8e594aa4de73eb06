// Stand-in for MPAndroidChart's AxisBase (not served by any registry): the axis line switch, the
// label step and the formatter that names the labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean drawAxisLine = true;
    private float granularity = 1f;
    private ValueFormatter valueFormatter = new ValueFormatter() { };

    /** The callers switch grid lines off on every axis; the stand-in draws none. */
    public void setDrawGridLines(boolean enabled) { }

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    /** The callers set it only on value axes they switch off; x labels are always drawn. */
    public void setDrawLabels(boolean enabled) { }

    /** Distance between two labels in axis values. */
    public float getGranularity() { return granularity; }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
}
