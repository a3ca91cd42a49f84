/*
 * Animates three dots by reposting a runnable every 400 ms; each run advances the lit index and
 * redraws. startProgress begins the loop, and stopProgress ends it and clears the lit dot.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.galrinex.sdk.R

/**
 * Three dots, one of them lit in turn while progress runs.
 */
class ProgressDots(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val DOTS = 3
    private val STEP_DURATION = 400L
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.resources.getColor(R.color.grv_primary) }
    /**
     * A value of -1 lights no dot; the first step turns it into 0.
     */
    private var litDot = -1
    private var running = false

    private val step = object : Runnable {
        override fun run() {
            litDot = (litDot + 1) % DOTS
            invalidate()
            postDelayed(this, STEP_DURATION)
        }
    }

    fun startProgress() {
        if (running) return
        running = true
        litDot = -1
        post(step)
    }

    fun stopProgress() {
        running = false
        removeCallbacks(step)
        litDot = -1
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(step)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For a 90x20 view, radius is min(10, 10) = 10 and gap is 30, so the centres fall at 15,
        // 45 and 75, each in the middle of its third of the width.
        val radius = Math.min(height / 2f, width / (DOTS * 3f))
        val gap = width / DOTS.toFloat()
        for (i in 0 until DOTS) {
            paint.alpha = if (i == litDot) 255 else 90
            canvas.drawCircle(gap * i + gap / 2, height / 2f, radius, paint)
        }
    }
}
