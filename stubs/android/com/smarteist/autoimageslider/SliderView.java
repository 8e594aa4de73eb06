// Stand-in for the auto image slider (com.smarteist.autoimageslider), not served by any registry.
// Shows the adapter's pages one at a time, with a row of dots for the pages at the bottom, and
// after startAutoCycle moves to the next page (wrapping to the first) every few seconds.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {

    private static final long AUTO_CYCLE_DELAY_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            showPage(currentPage + 1);
            handler.postDelayed(this, AUTO_CYCLE_DELAY_MS);
        }
    };

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private SliderViewAdapter<?> adapter;

    // Each page's holder is built and bound once, the first time the page is shown.
    private SliderViewAdapter.ViewHolder[] pages = new SliderViewAdapter.ViewHolder[0];

    private int currentPage;

    private IndicatorAnimations indicatorAnimation;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter) {
        adapter = sliderAdapter;
        pages = new SliderViewAdapter.ViewHolder[sliderAdapter.getCount()];
        showPage(0);
    }

    public void startAutoCycle() {
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, AUTO_CYCLE_DELAY_MS);
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
        indicatorAnimation = animation;
        invalidate();
    }

    private void showPage(int position) {
        removeAllViews();
        if (pages.length == 0) {
            return;
        }
        currentPage = position % pages.length;
        if (pages[currentPage] == null) {
            pages[currentPage] = adapter.createPage(this, currentPage);
        }
        addView(pages[currentPage].itemView);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 12 * density;
        float y = getHeight() - 12 * density;
        float x = (getWidth() - gap * (pages.length - 1)) / 2f;
        for (int i = 0; i < pages.length; i++) {
            boolean current = i == currentPage;
            indicatorPaint.setColor(current ? Color.WHITE : 0x80FFFFFF);
            float r = current && indicatorAnimation == IndicatorAnimations.SCALE ? radius * 1.6f : radius;
            canvas.drawCircle(x + i * gap, y, r, indicatorPaint);
        }
    }
}
