// Stand-in for SpeedView's SpeedView (not served by any registry): a gauge from 0 to 100 that
// draws its arc, the part of it up to the speed, a needle and the speed as text; speedTo moves the
// needle there over two seconds.
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import java.util.Locale;

public class SpeedView extends View {
    private static final float MAX_SPEED = 100f;
    private static final int ACCENT = Color.rgb(0, 188, 212);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private float speed;

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    /** Speeds outside 0..100 stop at the nearer end, as the library's did. */
    public void speedTo(float speed) {
        ValueAnimator animator = ValueAnimator.ofFloat(this.speed, Math.max(0f, Math.min(MAX_SPEED, speed)));
        animator.setDuration(2000);
        animator.addUpdateListener(a -> {
            this.speed = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 10 * dp;
        float width = getWidth() - getPaddingLeft() - getPaddingRight(), height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2 - stroke / 2;
        if (radius <= 0f) return;
        float cx = getPaddingLeft() + width / 2, cy = getPaddingTop() + height / 2;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 270f * speed / MAX_SPEED;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 135f, 270f, false, paint);
        paint.setColor(ACCENT);
        canvas.drawArc(oval, 135f, sweep, false, paint);
        double needle = Math.toRadians(135f + sweep);
        paint.setStrokeWidth(3 * dp);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * radius * 0.8f, cy + (float) Math.sin(needle) * radius * 0.8f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ACCENT);
        paint.setTextSize(14 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.format(Locale.US, "%.1f", speed), cx, cy + radius * 0.6f, paint);
    }
}
