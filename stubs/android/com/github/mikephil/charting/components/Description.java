// Stand-in for MPAndroidChart's Description (not served by any registry): the chart's caption. The
// callers only switch it off and color it and never give it text, so there is nothing to draw.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
