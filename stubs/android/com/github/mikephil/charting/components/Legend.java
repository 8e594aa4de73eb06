// Stand-in for MPAndroidChart's Legend (not served by any registry): the color boxes and names the
// chart draws in one row under its data.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /** The one caller asks for it on a legend it switches off, so the row is never wrapped. */
    public void setWordWrapEnabled(boolean enabled) { }
}
