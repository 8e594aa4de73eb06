package com.mellelio.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A ring filled clockwise from the top to a percentage, with the percentage written in the middle.
 * For example, 25 fills a quarter of the ring and shows "25%".
 */
class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var progress = 0f

    private val density = resources.displayMetrics.density

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8 * density
        color = Color.LTGRAY
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8 * density
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#FF6600")
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 16 * resources.displayMetrics.scaledDensity
        color = Color.WHITE
    }

    private val oval = RectF()

    /**
     * Takes the percentage to show; null counts as 0.
     */
    fun setProgress(progress: Float?) {
        this.progress = progress ?: 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = trackPaint.strokeWidth / 2
        val size = min(width, height).toFloat()
        val left = (width - size) / 2 + inset
        val top = (height - size) / 2 + inset
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset)
        canvas.drawOval(oval, trackPaint)
        canvas.drawArc(oval, -90f, 360 * progress / 100, false, progressPaint)
        // The text is centred on its baseline, so it is moved down by half its height.
        val textY = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText("${progress.roundToInt()}%", width / 2f, textY, textPaint)
    }
}
