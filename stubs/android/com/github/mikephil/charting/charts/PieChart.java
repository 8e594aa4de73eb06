// Stand-in for MPAndroidChart's PieChart (not served by any registry): draws one slice per entry,
// clockwise from the top, with its value (or its share in percent) and its name inside it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import java.util.List;

/**
 * Splits the circle among the entries by value, starting at the top as the library's default
 * rotation of 270 degrees does, and writes each value and name inside its slice. Unlike
 * MPAndroidChart, the pie here has no setter for its rotation angle.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues, drawHole = true;
    private int entryLabelColor = Color.WHITE;

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** On: slices show their share of the total in percent instead of their value. */
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    public boolean isDrawHoleEnabled() { return drawHole; }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }

    public void setEntryLabelColor(int color) { entryLabelColor = color; }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = data.getDataSets().get(0);
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry e : entries) total += e.getValue();
        float radius = Math.min(area.width(), area.height()) / 2 - set.getSelectionShift() * dp;
        if (total <= 0f || radius <= 0f) return;
        float cx = area.centerX(), cy = area.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float gap = (float) Math.toDegrees(set.getSliceSpace() * dp / radius);
        float textRadius = radius * (drawHole ? 0.75f : 0.6f), valueSize = set.getValueTextSize() * dp;
        paint.setTextAlign(Paint.Align.CENTER);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = e.getValue() / total * 360f * phaseY;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2, Math.max(0f, sweep - gap), true, paint);
            double middle = Math.toRadians(angle + sweep / 2);
            float tx = cx + (float) Math.cos(middle) * textRadius, ty = cy + (float) Math.sin(middle) * textRadius;
            float value = usePercentValues ? e.getValue() / total * 100f : e.getValue();
            paint.setTextSize(valueSize);
            paint.setColor(set.getValueTextColor());
            canvas.drawText(set.getValueFormatter().getFormattedValue(value), tx, ty, paint);
            paint.setTextSize(12 * dp);
            paint.setColor(entryLabelColor);
            canvas.drawText(e.getLabel(), tx, ty + 14 * dp, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 0.5f, paint);
        }
    }
}
