// Stand-in for MPAndroidChart's BarChart (not served by any registry): draws its bars (stacked
// ones level by level in the level colors) with their values, and under them the x labels its
// formatter names.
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

/**
 * Spreads the bars over the plot from the entries' smallest to largest x, scales heights to the
 * tallest bar plus a tenth, then draws the x axis labels and the bars with their values. Unlike
 * MPAndroidChart's BarChart, which draws its left and right y axes unless they are switched off,
 * this stub never draws the YAxis objects it hands out, whatever they are set to.
 */
public class BarChart extends Chart<BarData> {
    private static final float BAR_WIDTH = 0.85f;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private boolean fitBars;
    private RectF plot;
    private float minX, spanX, maxY;

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    /** On: the outer bars touch the chart's sides; off: half a slot is left beside them. */
    public void setFitBars(boolean enabled) { fitBars = enabled; }

    /** The callers switch the grid background off on every chart; the stand-in draws none. */
    public void setDrawGridBackground(boolean enabled) { }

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
        plot = new RectF(area.left, area.top, area.right, area.bottom - (xAxis.isEnabled() ? 16 * dp : 0f));
        drawXAxis(canvas);
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            paint.setTextSize(set.getValueTextSize() * dp);
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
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

    /** The axis line as switched, and one label every granularity steps, named by the axis formatter. */
    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        }
        paint.setTextSize(10 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(xAxis.getTextColor());
        float step = xAxis.getGranularity();
        for (float x = (float) Math.ceil(minX / step) * step; x <= minX + spanX; x += step) {
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), px(x), plot.bottom + 13 * dp, paint);
        }
    }
}
