// Stand-in for MPAndroidChart's XAxis (not served by any registry): the category axis of a bar
// chart, drawn under the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    /** Set by the callers; the stand-in lays out its labels without it. */
    public int mLabelWidth = 1;

    /** Under the bars, the one position the callers ask for. */
    public XAxisPosition getPosition() { return XAxisPosition.BOTTOM; }

    public void setPosition(XAxisPosition position) { }
}
