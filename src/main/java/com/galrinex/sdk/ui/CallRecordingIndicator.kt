/*
 * Draws a recording indicator as a solid inner circle inside a pulsing background circle.
 * resetPulses stores the start time and resets the pulse state. onDraw then derives the outer
 * radius from the elapsed time, switching between growing and shrinking every ANIMATION_DURATION
 * milliseconds. It calls invalidate so that drawing repeats. Once pulseCnt reaches MAX_PULSES, the
 * radius keeps its last value.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.galrinex.sdk.R

class CallRecordingIndicator(context: Context, attrs: AttributeSet) : View(context, attrs) {
    val MAX_RADIUS_VALUE = context.resources.getDimension(R.dimen.grv_recording_indicator_size) / 2
    val MIN_RADIUS_VALUE = context.resources.getDimension(R.dimen.grv_recording_indicator_inner_circle) / 2
    /**
     * This is the distance the outer radius travels in one pulse, from MIN_RADIUS_VALUE to
     * MAX_RADIUS_VALUE.
     */
    val DIFFERENCE = MAX_RADIUS_VALUE - MIN_RADIUS_VALUE
    var largeRadius = MIN_RADIUS_VALUE
    val MAX_PULSES = 5
    val ANIMATION_DURATION = 1000
    var circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var center = 0f
    var isGrowing = true
    var pulseCnt = 0

    var startTime: Long = 0L

    init {
        circlePaint.color = context.resources.getColor(R.color.grv_primary)
        backgroundPaint.color = context.resources.getColor(R.color.grv_recording_indicator_bg)
    }

    /**
     * startTime anchors all timing in onDraw and stays 0 until this runs.
     */
    fun resetPulses() {
        pulseCnt = 0
        startTime = System.currentTimeMillis()
        isGrowing = true
        largeRadius = MIN_RADIUS_VALUE
    }

    override fun onDraw(canvas: Canvas) {
        if (pulseCnt < MAX_PULSES) {
            // center is computed once from measuredWidth and used as both x and y.
            if (center == 0f) {
                // draw at the center of the view
                center = (measuredWidth / 2).toFloat()
            }
            val elapsed = System.currentTimeMillis() - startTime
            // Integer division counts whole periods: at an elapsed time of 2500 ms, point is 2.
            // Each frame raises pulseCnt by at most one once point passes it, and flips the
            // direction.
            val point = elapsed / ANIMATION_DURATION
            if (point > pulseCnt) {
                pulseCnt++
                isGrowing = !isGrowing
            }

            // This is the fraction of the current period. An elapsed time of 2500 ms gives
            // 500/1000 = 0.5, so the radius sits halfway between the two limits.
            val pointerPosition = elapsed
                .rem(ANIMATION_DURATION)
                .toFloat() / ANIMATION_DURATION
            val animationValue = DIFFERENCE * pointerPosition
            if (isGrowing) {
                largeRadius = MIN_RADIUS_VALUE + animationValue
            } else {
                largeRadius = MAX_RADIUS_VALUE - animationValue
            }
        }

        canvas.drawCircle(center, center, largeRadius, backgroundPaint)
        canvas.drawCircle(center, center, MIN_RADIUS_VALUE, circlePaint)
        invalidate()
        super.onDraw(canvas)
    }
}
