/*
 * Level-meter view that draws twenty rounded bars and colours a left-hand run of them from an
 * amplitude. Setting amplitude or threshold maps the value to a target bar count, and colorCounts
 * moves part of the way toward it and redraws. Repeated amplitude updates therefore ease the lit
 * count toward the level instead of jumping.
 */
package tw.welvivel.Yating.Transcriber.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import tw.welvivel.Yating.Transcriber.R

class AmplitudeVisualizer(
    context: Context,
    attributeSet: AttributeSet?
) : View(context, attributeSet, 0) {

    private val barCount = 20

    /**
     * Height ratios that repeat across the bars by index modulo six; the tallest, 21, fills the
     * view height.
     */
    private val barHeights = listOf(
        15,
        21,
        17,
        11,
        11,
        8
    )

    private val maxHeight = barHeights.maxOrNull()!!

    private val idleColor = ContextCompat.getColor(context, R.color.black_50)

    private val barRect = RectF()

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = null
    }

    /**
     * Each change triggers a redraw, so onDraw always reads the latest lit count.
     */
    private var colorCounts: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var threshold: AmplitudeThreshold = AmplitudeThreshold()
        set(value) {
            field = value
            updateColorCounts()
        }

    var amplitude: Double = Double.NEGATIVE_INFINITY
        set(value) {
            field = value
            updateColorCounts()
        }

    /**
     * Integer share of barsInBand bars, multiplying before dividing, so 13 bars over 0..50 at
     * amplitude 25 gives 13*25/50 = 6.
     */
    private val count = { barsInBand: Int, range: ClosedFloatingPointRange<Double> -> barsInBand * (this.amplitude - range.start).toInt() / (range.endInclusive - range.start).toInt() }

    private fun updateColorCounts() {
        // With the defaults, bars 0 to 4 cover min to normal start, 4 to 17 the normal range and
        // 17 to 20 normal end to max; amplitude 60 gives 17 + 3*10/18 = 18.
        val target = when {
            amplitude <= threshold.min -> 0 // if min
            amplitude >= threshold.max -> barCount // if max
            amplitude < threshold.normal.start -> count(4, threshold.min..threshold.normal.start)
            amplitude > threshold.normal.endInclusive -> 4 + 13 + count(3, threshold.normal.endInclusive..threshold.max)
            else -> 4 + count(13, threshold.normal)
        }
        // Negative infinity, the initial amplitude, clears all bars at once instead of easing.
        if (amplitude == Double.NEGATIVE_INFINITY) {
            colorCounts = 0
        } else if (target > colorCounts) {
            // Moves a third of the gap, rounded up: from 0 toward 20 the count becomes 7.
            colorCounts += (target - colorCounts + 2) / 3
        } else if (target < colorCounts) {
            // Integer division truncates toward zero, so from 7 toward 0 the step is -9/3 = -3.
            colorCounts += (target - colorCounts - 2) / 3
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Twenty bars and nineteen gaps of equal width split the view into 39 units; a 390-pixel
        // view gives 10-pixel bars starting every 20 pixels.
        val barUnitWidth = width / (barCount * 2 - 1).toFloat()
        val radius = barUnitWidth / 2

        for (i in 0 until barCount) {
            val left = i * barUnitWidth * 2
            // Bars are anchored to the bottom edge, scaled so ratio 21 equals the full height.
            val barHeight = barHeights[i % barHeights.size] * height / maxHeight.toFloat()
            barRect.set(left, height - barHeight, left + barUnitWidth, height.toFloat())

            val currentColor = if (i < colorCounts) {
                // i is always below barCount, so the modulo leaves it unchanged and the colour
                // depends on the bar's position alone.
                val colorRes = when (i % barCount) {
                    in 0..1 -> R.color.red_75
                    in 2..3 -> R.color.red
                    in 4..7 -> R.color.main_orange
                    in 8..13 -> R.color.orange_75
                    in 14..16 -> R.color.yellow_50
                    else -> R.color.yellow
                }
                ContextCompat.getColor(context, colorRes)
            } else {
                idleColor
            }

            paint.color = currentColor

            canvas.drawRoundRect(barRect, radius, radius, paint)
        }
    }

    data class AmplitudeThreshold(
        val min: Double = -5.0,
        val normal: ClosedFloatingPointRange<Double> = 0.0..50.0,
        val max: Double = 68.0
    )

}
