// Stand-in for MPAndroidChart's ChartData (not served by any registry): the data sets one chart
// shows, with setters that reach all of them at once.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<S extends DataSet<?>> {
    private final List<S> dataSets;

    @SafeVarargs
    protected ChartData(S... dataSets) { this.dataSets = Arrays.asList(dataSets); }

    public List<S> getDataSets() { return dataSets; }

    public void setValueTextColor(int color) {
        for (S set : dataSets) set.setValueTextColor(color);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (S set : dataSets) set.setValueFormatter(formatter);
    }
}
