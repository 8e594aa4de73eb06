// Stand-in for MPAndroidChart's YAxis (not served by any registry): a value axis of a bar chart.
// The callers switch both off, so the stand-in draws none; all it holds comes from AxisBase.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
