// Stand-in for MPAndroidChart's Chart (not served by any registry): a View that keeps its data,
// legend and description, grows its data in with an animation and draws the legend under the data,
// or the no-data text while it has none.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import java.util.ArrayList;
import java.util.List;

public abstract class Chart<D extends ChartData<?>> extends View {
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private String noDataText = "No chart data available.";
    protected D data;
    /** Share of the values' size drawn so far; 1 when no animation runs. */
    protected float phaseY = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float dp;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    public D getData() { return data; }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() { return legend; }

    public Description getDescription() { return description; }

    public void setNoDataText(String text) { noDataText = text; }

    /** The stand-in takes no touch gestures (no highlight, drag or zoom), so there is nothing to switch. */
    public void setTouchEnabled(boolean enabled) { }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Only pies are animated this way, and a pie grows its slices in with the y phase alone. */
    public void animateXY(int durationMillisX, int durationMillisY) { animateY(durationMillisY); }

    /** Draws the data into area, which the legend is already cut from. */
    protected abstract void drawChart(Canvas canvas, RectF area);

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float legendHeight = legend.isEnabled() ? drawLegend(canvas) : 0f;
        drawChart(canvas, new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - legendHeight));
    }

    /** One color box and name per legend label of every set, in one row left to right at the bottom; returns its height. */
    private float drawLegend(Canvas canvas) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (DataSet<?> set : data.getDataSets()) {
            List<String> names = set.getLegendLabels();
            for (int i = 0; i < names.size(); i++) {
                labels.add(names.get(i));
                colors.add(set.getColor(i));
            }
        }
        paint.setTextSize(11 * dp);
        paint.setTextAlign(Paint.Align.LEFT);
        float box = 8 * dp, lineHeight = 16 * dp, x = getPaddingLeft();
        float y = getHeight() - getPaddingBottom() - lineHeight / 2;
        for (int i = 0; i < labels.size(); i++) {
            paint.setColor(colors.get(i));
            canvas.drawRect(x, y - box / 2, x + box, y + box / 2, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(labels.get(i), x + box + 4 * dp, y + 4 * dp, paint);
            x += box + 4 * dp + paint.measureText(labels.get(i)) + 10 * dp;
        }
        return lineHeight;
    }
}
