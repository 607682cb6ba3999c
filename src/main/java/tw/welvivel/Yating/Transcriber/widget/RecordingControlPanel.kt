/*
 * A recording status strip that inflates its own layout and shows either a looping animated
 * indicator while recording or a pause or stop icon otherwise. One text view shows the elapsed
 * time or a state label. setState chooses which of the two is visible. setTime writes the clock
 * only while the indicator is visible, so the label set for a paused or stopped state is not
 * overwritten by later ticks. Touches go to a gesture detector, whose fling handler calls the
 * click-or-swipe-up listener or the swipe-down listener by the sign of the vertical velocity.
 */
package tw.welvivel.Yating.Transcriber.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.google.android.material.button.MaterialButton
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.manager.RecordingManager
import tw.welvivel.Yating.Transcriber.utils.Utils

class RecordingControlPanel(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, DEFAULT_STYLE) {

    companion object {
        const val DEFAULT_STYLE = 0
    }

    private val stopButton by lazy<MaterialButton> { findViewById(R.id.recording_panel_stop_btn) }
    private val timeText by lazy<TextView> { findViewById(R.id.recording_panel_time_text) }
    private val titleText by lazy<TextView> { findViewById(R.id.recording_panel_title_text) }
    private val recordingIndicator by lazy<ImageView> { findViewById(R.id.recording_panel_recording_indicator) }
    private val stateIcon by lazy<ImageView> { findViewById(R.id.recording_panel_state_icon) }
    /**
     * These are public and are also set through setOnClickOrSwipeUp and setOnSwipeDown.
     */
    var clickOrSwipeUpListener: ((View) -> Unit)? = null
    var swipeDownListener: ((View) -> Unit)? = null

    // a fling up acts like a click, a fling down has its own listener
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Screen y grows downward, so a negative velocity is an upward fling. Any fling
            // counts, even a mostly sideways one, and zero vertical velocity goes to the
            // swipe-down branch.
            if (velocityY < 0) {
                clickOrSwipeUpListener?.invoke(this@RecordingControlPanel)
            } else {
                swipeDownListener?.invoke(this@RecordingControlPanel)
            }
            return true
        }
    })

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_recording_control_panel, this, true)
        // If create returns null, the indicator keeps whatever image the layout gave it and
        // nothing animates.
        AnimatedVectorDrawableCompat.create(context, R.drawable.recording_avd_on_dark)?.let { avd ->
            recordingIndicator.setImageDrawable(avd)
            // keep the recording indicator animation looping
            avd.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    // The restart is posted to the view's message queue, so it runs after this end
                    // callback returns; each end schedules the next start.
                    recordingIndicator.post { avd.start() }
                }
            })
            avd.start()
        }
    }

    fun setState(state: RecordingManager.State) {
        // In RECORDING the text is left as it was until the next setTime. PAUSED shows the pause
        // icon, and every other state shows the stop icon along with its own label.
        when (state) {
            RecordingManager.State.RECORDING -> {
                recordingIndicator.visibility = View.VISIBLE
                stateIcon.visibility = View.INVISIBLE
            }
            else -> {
                recordingIndicator.visibility = View.INVISIBLE
                stateIcon.setImageResource(
                    if (state == RecordingManager.State.PAUSED) {
                        R.drawable.recording_state_icon_pause_on_dark
                    } else {
                        R.drawable.recording_state_icon_stop_on_dark
                    }
                )
                stateIcon.visibility = View.VISIBLE
                timeText.text = context.getString(state.labelRes)
            }
        }
    }

    fun setTime(timeInMS: Int) {
        // Tying the clock to the indicator's visibility means only the RECORDING state lets the
        // time through.
        if (recordingIndicator.visibility == View.VISIBLE) {
            timeText.text = Utils.formatDuration(timeInMS / 1000, false)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The touch listener is set on each attach and replaces any touch listener set earlier on
        // this view.
        setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
    }

    fun setOnClickOrSwipeUp(onClick: ((View) -> Unit)?) {
        // A tap and an upward fling reach the same callback because the callback is stored in both
        // places; null clears both.
        setOnClickListener(onClick?.let { listener -> View.OnClickListener { listener(it) } })
        clickOrSwipeUpListener = onClick
    }

    fun setOnStopClickListener(onClick: ((View) -> Unit)?) {
        stopButton.setOnClickListener(onClick?.let { listener -> View.OnClickListener { listener(it) } })
    }

    fun setOnSwipeDown(onSwipe: ((View) -> Unit)?) {
        swipeDownListener = onSwipe
    }

    fun setStopButtonEnable(enable: Boolean) {
        stopButton.isEnabled = enable
    }

    fun setTitle(title: String) {
        titleText.text = title
    }
}
