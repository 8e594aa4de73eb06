// Stand-in for MPAndroidChart's PieData (not served by any registry): the one slice set a PieChart
// shows.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) { super(dataSet); }
}
