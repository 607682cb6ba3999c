/*
 * A seek bar that advances one tick at a time through a Handler while audio plays, and can be
 * mirrored horizontally. Call setTotalTime before startPlaying so the scale and tick interval are
 * known.
 */
package tw.welvivel.Yating.Transcriber.Audio

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar

class AutoSeekBar : SeekBar {
  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  private var mStop = false
  private var mblFlip = false
  private val mHandler = Handler()
  private var mFullLenSec = -1

  private val iterateRunnable = Runnable { iterate() }

  override fun onDraw(canvas: Canvas) {
    // mirror the drawing horizontally around the center
    if (mblFlip) canvas.scale(-1f, 1f, width / 2f, height / 2f)
    super.onDraw(canvas)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Mirrors the touch x as well, so touches match the flipped drawing.
    if (mblFlip) event.setLocation(width - event.x, event.y)
    return super.onTouchEvent(event)
  }

  fun setTotalTime(newFileLenSec: Int) {
    val progressOld = progress.toDouble()
    val maxOld = max
    max = newFileLenSec
    // Short files get a finer scale: 30 s doubles to 60, then 120 ticks.
    if (newFileLenSec < 100 && newFileLenSec != 0) {
      do {
        max *= 2
      } while (max < 100)
    }
    // Converts old progress to seconds, then to new ticks: 60 of 120 ticks over 30 s is 15 s, and
    // at 45 s with 180 ticks that is 60.
    progress = if (-1 != mFullLenSec && newFileLenSec != 0 && maxOld != 0) {
      ((progressOld / maxOld * mFullLenSec).toInt() * (max.toDouble() / newFileLenSec)).toInt()
    } else 0
    mFullLenSec = newFileLenSec
  }

  internal fun iterate() {
    ++progress
    // The next tick comes after one tick's duration: 30 s over 120 ticks gives 250 ms.
    if (!mStop && progress < max) mHandler.postDelayed(iterateRunnable, ((mFullLenSec * 1000L) / max))
  }

  fun startPlaying() {
    mStop = false
    iterate()
  }

  fun stopPlaying() {
    mStop = true
    mHandler.removeCallbacks(iterateRunnable)
  }

  fun setFlip(blFlip: Boolean) {
    mblFlip = blFlip
    invalidate()
    requestLayout()
  }
}
