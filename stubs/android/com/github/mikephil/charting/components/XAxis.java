// Stand-in for MPAndroidChart's XAxis (not served by any registry): the category axis of a bar
// chart, drawn at the top or the bottom of the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    /** Width in pixels of the widest label; the chart rewrites it on every draw, as the library did. */
    public int mLabelWidth = 1;
    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() { return position; }

    public void setPosition(XAxisPosition position) { this.position = position; }
}
