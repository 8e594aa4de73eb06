// Stand-in for MPAndroidChart's BarEntry (not served by any registry): one bar at position x, either
// a single value or a stack of values drawn one on top of the other.
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float x;
    private final float[] yVals;

    public BarEntry(float x, float y) { this(x, new float[] { y }); }

    public BarEntry(float x, float[] vals) {
        this.x = x;
        this.yVals = vals;
    }

    public float getX() { return x; }

    /** The stack, bottom first; a plain bar is a stack of one. */
    public float[] getYVals() { return yVals; }

    /** Height of the whole bar. */
    public float getY() {
        float sum = 0f;
        for (float v : yVals) sum += v;
        return sum;
    }
}
