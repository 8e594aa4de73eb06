// Stand-in for MPAndroidChart's BarDataSet (not served by any registry): bars and, for stacked bars,
// the names of the stack levels, which the legend shows beside the level colors.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private String[] stackLabels;

    public BarDataSet(List<BarEntry> entries, String label) { super(entries, label); }

    public String[] getStackLabels() { return stackLabels; }

    public void setStackLabels(String[] labels) { stackLabels = labels; }

    @Override
    public List<String> getLegendLabels() { return stackLabels != null ? Arrays.asList(stackLabels) : super.getLegendLabels(); }
}
