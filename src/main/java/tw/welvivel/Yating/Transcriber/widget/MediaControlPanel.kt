/*
 * A media player control strip that inflates its own layout and drives a seek bar, a total-time
 * label, skip and play/pause buttons, a loading spinner and a row of marker dots. Callers push
 * state in: setTotalTime sets the bar's range in milliseconds, and setProgress moves the bar. The
 * play/pause button's text shows the elapsed whole seconds, always read back from the bar.
 * applyLayoutMode rebuilds the vertical constraints to put the seek bar at the bottom or the top.
 * setPoints places dots using the bar's measured width and max, so it needs a laid-out bar and a
 * total time already set.
 */
package tw.welvivel.Yating.Transcriber.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.ContentLoadingProgressBar
import com.google.android.material.button.MaterialButton
import tw.welvivel.Yating.Transcriber.App
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.utils.Utils

class MediaControlPanel(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, DEFAULT_STYLE) {

    companion object {
        const val DEFAULT_STYLE = 0
    }

    /**
     * Each lazy lookup resolves on first use, and that first use has to come after the init block
     * has inflated the layout into this view.
     */
    private val container by lazy<ConstraintLayout> { findViewById(R.id.media_panel_container) }
    private val seekBar by lazy {
        findViewById<SeekBar>(R.id.media_panel_seek_bar).apply {
            isEnabled = false // initial disabled
        }
    }
    private val dotView by lazy<ConstraintLayout> {
        findViewById(R.id.media_panel_dot_view)
    }
    private val totalTimeText by lazy<TextView> { findViewById(R.id.media_panel_total_time_text) }
    private val backwardButton by lazy<MaterialButton> { findViewById(R.id.media_panel_backward_button) }
    private val forwardButton by lazy<MaterialButton> { findViewById(R.id.media_panel_forward_button) }
    private val playPauseButton by lazy<MaterialButton> { findViewById(R.id.media_panel_play_pause_button) }
    private val progressBar by lazy<ContentLoadingProgressBar> { findViewById(R.id.media_panel_progress_bar) }

    /**
     * Read once at construction and used as the play/pause button's top and bottom margin in both
     * layout modes of applyLayoutMode.
     */
    private val verticalMargin = resources.getDimensionPixelSize(R.dimen.media_control_panel_margin_vertical)

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_media_contol_panel, this, true)
    }

    /**
     * The label drops sub-second remainders by integer division, so 125999 ms is formatted as 125
     * s. The button text is refreshed as well because setting a smaller max can clamp the bar's
     * current progress.
     */
    fun setTotalTime(timeInMS: Int) {
        Log.d("MediaControlPanel", "setTotalTime $timeInMS")
        seekBar.max = timeInMS
        totalTimeText.text = Utils.formatDuration(timeInMS / 1000, false)
        playPauseButton.text = Utils.formatDuration(seekBar.progress / 1000, false)
    }

    fun setProgress(progressInMS: Int, fromUser: Boolean) {
        Log.v("MediaControlPanel", "setProgress $progressInMS fromUser $fromUser")
        // An unchanged value does nothing, except a user-driven one: the bar already holds it, so
        // it is not written back, and the label always reads from the bar itself.
        if (fromUser || seekBar.progress != progressInMS) {
            if (!fromUser) {
                seekBar.progress = progressInMS
            }
            // The bar holds milliseconds, so 61500 ms shows as 61 s on the button.
            playPauseButton.text = Utils.formatDuration(seekBar.progress / 1000, false)
        }
    }

    /**
     * The top and bottom anchors of the seek bar, total-time label and play/pause button are
     * cleared first, so no anchor from the other mode remains to pull a view. Cloning the
     * container keeps every horizontal constraint as it was. With lyrics on, the bar sits on the
     * container's bottom, with the label and the button stacked above it. With lyrics off, the bar
     * sits at the top, with the label and the button below it.
     */
    fun applyLayoutMode(lyricsOn: Boolean) {
        ConstraintSet().also { constraintSet ->
            constraintSet.clone(container)

            // clear
            constraintSet.clear(seekBar.id, ConstraintSet.TOP)
            constraintSet.clear(seekBar.id, ConstraintSet.BOTTOM)
            constraintSet.clear(totalTimeText.id, ConstraintSet.TOP)
            constraintSet.clear(totalTimeText.id, ConstraintSet.BOTTOM)
            constraintSet.clear(playPauseButton.id, ConstraintSet.TOP)
            constraintSet.clear(playPauseButton.id, ConstraintSet.BOTTOM)

            // set up
            if (lyricsOn) {
                constraintSet.connect(
                    seekBar.id, ConstraintSet.BOTTOM,
                    container.id, ConstraintSet.BOTTOM
                )
                constraintSet.connect(
                    totalTimeText.id, ConstraintSet.BOTTOM,
                    seekBar.id, ConstraintSet.TOP
                )
                constraintSet.connect(
                    playPauseButton.id, ConstraintSet.TOP,
                    container.id, ConstraintSet.TOP,
                    verticalMargin
                )
                constraintSet.connect(
                    playPauseButton.id, ConstraintSet.BOTTOM,
                    seekBar.id, ConstraintSet.TOP,
                    verticalMargin
                )
            } else {
                constraintSet.connect(
                    seekBar.id, ConstraintSet.TOP,
                    container.id, ConstraintSet.TOP
                )
                constraintSet.connect(
                    totalTimeText.id, ConstraintSet.TOP,
                    seekBar.id, ConstraintSet.BOTTOM,
                )
                constraintSet.connect(
                    playPauseButton.id, ConstraintSet.TOP,
                    seekBar.id, ConstraintSet.BOTTOM,
                    verticalMargin
                )
                constraintSet.connect(
                    playPauseButton.id, ConstraintSet.BOTTOM,
                    container.id, ConstraintSet.BOTTOM,
                    verticalMargin
                )
            }
            // Nothing moves until this call writes the edited constraints back onto the
            // container's children.
            constraintSet.applyTo(container)
        }
    }

    /**
     * Only the three buttons change here; the seek bar has its own switch in setSeekBarEnable. The
     * spinner is given the button's z so both draw at the same elevation.
     */
    fun setEnable(enable: Boolean) {
        Log.d("MediaControlPanel", "setEnable $enable")
        backwardButton.isEnabled = enable
        forwardButton.isEnabled = enable
        playPauseButton.isEnabled = enable
        progressBar.z = playPauseButton.z
    }

    fun setIsPlaying(isPlaying: Boolean) {
        if (isPlaying) {
            playPauseButton.setIconResource(R.drawable.pause)
        } else if (!isPlaying) {
            playPauseButton.setIconResource(R.drawable.play)
        }
    }

    fun setIsSeeking(isSeeking: Boolean) {
        if (isSeeking) {
            // ContentLoadingProgressBar delays showing and keeps itself visible for a minimum
            // time, so short seeks may never show the spinner.
            progressBar.show()
        } else if (!isSeeking) {
            progressBar.hide()
        }
    }

    fun setOnBackwardClickListener(onClick: ((View) -> Unit)?) {
        // The Kotlin lambda is wrapped in a View.OnClickListener; passing null clears the button's
        // listener.
        backwardButton.setOnClickListener(onClick?.let { listener -> View.OnClickListener { listener(it) } })
    }

    fun setOnForwardClickListener(onClick: ((View) -> Unit)?) {
        forwardButton.setOnClickListener(onClick?.let { listener -> View.OnClickListener { listener(it) } })
    }

    fun setOnPlayPauseClickListener(onClick: ((View) -> Unit)?) {
        playPauseButton.setOnClickListener(onClick?.let { listener -> View.OnClickListener { listener(it) } })
    }

    fun setOnSeekBarChangeListener(onChange: SeekBar.OnSeekBarChangeListener?) {
        seekBar.setOnSeekBarChangeListener(onChange)
    }

    /**
     * Each dot's start margin is timestamp / max * usable width + start, where start backs off
     * half a dot so the dot centres on the spot. For example, a width of 1000 with paddings of 20
     * gives 960 usable; a dot width of 10 gives a start of 15; a timestamp of 30000 out of a max
     * of 120000 then lands at 240 + 15 = 255 px.
     */
    fun setPoints(timeStamps: List<Int>) {
        val usableWidth = seekBar.width - seekBar.paddingStart - seekBar.paddingEnd
        val pointWidth = App.getInstance().resources.getDimensionPixelSize(R.dimen.seek_bar_progress_dot_width)
        val start = seekBar.paddingStart - pointWidth / 2

        // Old dots are removed first, so each call replaces the set of markers instead of adding
        // to it.
        dotView.removeAllViews()
        val ids = arrayListOf<Int>()
        timeStamps.forEach { point ->
            val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.marginStart = (point.toDouble() / seekBar.max * usableWidth).toInt() + start
            val bubble = ImageView(context)
            bubble.setImageResource(R.drawable.seek_bar_point)
            bubble.scaleType = ImageView.ScaleType.CENTER_CROP
            bubble.layoutParams = layoutParams
            // ConstraintSet addresses views by id, so each new dot needs a unique one before it
            // can be connected.
            bubble.id = View.generateViewId()
            ids.add(bubble.id)
            dotView.addView(bubble)
        }
        // The clone is taken after the dots are added, so the set knows them. Each dot is then
        // anchored to the parent's left edge, which makes its margin decide its x.
        val dotSet = ConstraintSet().also {
            it.clone(dotView)
        }
        ids.forEach { id ->
            dotSet.connect(id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        }
        dotSet.applyTo(dotView)
    }

    fun setSecondaryProgress(progressInMS: Int) {
        Log.v("MediaControlPanel", "setSecondaryProgress $progressInMS")
        // This uses the same millisecond units as the max set in setTotalTime.
        seekBar.secondaryProgress = progressInMS
    }

    fun setSeekBarEnable(enable: Boolean) {
        Log.d("MediaControlPanel", "setSeekBarEnable $enable")
        seekBar.isEnabled = enable
    }
}
