// Stand-in for MPAndroidChart's PieDataSet (not served by any registry): the slices with the gap
// left between them and the margin kept free around the pie.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { INSIDE_SLICE }

    private float sliceSpace, selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) { super(entries, label); }

    /** Values are drawn inside their slices, the one position the callers ask for. */
    public void setYValuePosition(ValuePosition position) { }

    /** Gap between slices in dp. */
    public float getSliceSpace() { return sliceSpace; }

    public void setSliceSpace(float space) { sliceSpace = space; }

    /** Margin in dp kept around the pie (the library's room for a highlighted slice). */
    public float getSelectionShift() { return selectionShift; }

    public void setSelectionShift(float shift) { selectionShift = shift; }
}
