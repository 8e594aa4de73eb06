// Stand-in for MPAndroidChart's YAxis (not served by any registry): a value axis at the left or the
// right of a bar chart; all it holds comes from AxisBase.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
