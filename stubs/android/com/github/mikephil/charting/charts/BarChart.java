// Stand-in for MPAndroidChart's BarChart (not served by any registry): draws its bars (stacked
// ones level by level in the level colors) with their values, the x labels its formatter names and
// the value axes that are switched on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import java.util.List;

public class BarChart extends Chart<BarData> {
    private static final float BAR_WIDTH = 0.85f;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private boolean fitBars, drawGridBackground;
    private RectF plot;
    private float minX, spanX, maxY;

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    /** On: the outer bars touch the chart's sides; off: half a slot is left beside them. */
    public void setFitBars(boolean enabled) { fitBars = enabled; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    private float px(float x) { return plot.left + (x - minX) / spanX * plot.width(); }

    private float py(float y) { return plot.bottom - y / maxY * plot.height(); }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE, top = 0f;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                lo = Math.min(lo, e.getX());
                hi = Math.max(hi, e.getX());
                top = Math.max(top, e.getY());
            }
        }
        if (lo > hi) return;
        float margin = fitBars ? BAR_WIDTH / 2 : 0.5f;
        minX = lo - margin;
        spanX = hi - lo + 2 * margin;
        maxY = top > 0 ? top * 1.1f : 1f;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float labels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? 16 * dp : 0f;
        plot = new RectF(area.left + (axisLeft.isEnabled() ? 32 * dp : 0f), area.top + (bottom ? 0f : labels),
                area.right - (axisRight.isEnabled() ? 32 * dp : 0f), area.bottom - (bottom ? labels : 0f));
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas, bottom);
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            paint.setTextSize(set.getValueTextSize() * dp);
            int shown = (int) Math.ceil(entries.size() * phaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry e = entries.get(i);
                float[] stack = e.getYVals();
                float left = px(e.getX() - BAR_WIDTH / 2), right = px(e.getX() + BAR_WIDTH / 2), base = 0f;
                for (int k = 0; k < stack.length; k++) {
                    float y0 = py(base * phaseY), y1 = py((base + stack[k]) * phaseY);
                    paint.setColor(set.getColor(stack.length > 1 ? k : i));
                    canvas.drawRect(left, y1, right, y0, paint);
                    if (stack.length > 1 && stack[k] != 0f) {
                        paint.setColor(set.getValueTextColor());
                        canvas.drawText(set.getValueFormatter().getFormattedValue(stack[k]), (left + right) / 2,
                                (y0 + y1) / 2 + paint.getTextSize() / 3, paint);
                    }
                    base += stack[k];
                }
                if (stack.length == 1) {
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(set.getValueFormatter().getFormattedValue(stack[0]), (left + right) / 2,
                            py(base * phaseY) - 4 * dp, paint);
                }
            }
        }
    }

    /** Five value labels from 0 to the top, with grid lines and the axis line as switched. */
    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        paint.setTextSize(10 * dp);
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? plot.left : plot.right;
        for (int i = 0; i <= 4; i++) {
            float y = plot.bottom - plot.height() * i / 4;
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(axis.getTextColor());
                canvas.drawText(axis.getValueFormatter().getAxisLabel(maxY * i / 4, axis), x + (left ? -4 : 4) * dp, y, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        }
    }

    /** One label every granularity steps, named by the axis formatter, under or over the bars. */
    private void drawXAxis(Canvas canvas, boolean bottom) {
        if (!xAxis.isEnabled()) return;
        float y = bottom ? plot.bottom : plot.top;
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(plot.left, y, plot.right, y, paint);
        }
        paint.setTextSize(10 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        float step = xAxis.getGranularity();
        xAxis.mLabelWidth = 0;
        for (float x = (float) Math.ceil(minX / step) * step; x <= minX + spanX; x += step) {
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(px(x), plot.top, px(x), plot.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                String label = xAxis.getValueFormatter().getAxisLabel(x, xAxis);
                xAxis.mLabelWidth = Math.max(xAxis.mLabelWidth, (int) paint.measureText(label));
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(label, px(x), bottom ? y + 13 * dp : y - 4 * dp, paint);
            }
        }
    }
}
