// Stand-in for MPAndroidChart's Legend (not served by any registry): the color boxes and names the
// chart draws under its data; word wrap moves entries that do not fit onto further lines.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private boolean wordWrap;

    public boolean isWordWrapEnabled() { return wordWrap; }

    public void setWordWrapEnabled(boolean enabled) { wordWrap = enabled; }
}
