/*
 * Builds a horizontal chip from two TextViews created in code: a 24 dp square label painted as a
 * coloured oval, followed by the full name. Content arrives only through setName, which asks
 * AvatarHelper for the label text and background colour. Until setName is called, the chip shows
 * an empty label with no background and no name.
 */
package views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.network.transcript.AvatarHelper

import tw.welvivel.Yating.Transcriber.R

/**
 * A speaker chip in the transcript header: a round avatar in the speaker's colour with the
 * speaker's initial (or number), followed by the name.
 */
class SpeakerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Converts dp to pixels for the padding and the avatar size set in init.
     */
    private val density = resources.displayMetrics.density
    private val avatarText = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 12f
    }
    private val nameText = TextView(context).apply {
        setTextColor(ContextCompat.getColor(context, R.color.black_75))
        textSize = 14f
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = (4 * density).toInt()
        // Padding is 4 dp on three sides and twice that at the end; at density 2 this gives 8 px
        // and 16 px, and the avatar becomes 48 px square.
        setPadding(padding, padding, 2 * padding, padding)
        val size = (24 * density).toInt()
        // Fixed equal width and height keep the oval drawn in setName a circle.
        addView(avatarText, LayoutParams(size, size))
        addView(nameText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = padding })
    }

    fun setName(name: String) {
        val info = AvatarHelper.getAvatarInfo(name)
        // A new drawable is created on each call, so chips never share one background and
        // recolouring one cannot affect another.
        avatarText.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(info.backgroundColor)
        }
        // The avatar shows AvatarHelper's short label, while the full name goes to the second
        // TextView.
        avatarText.text = info.name
        nameText.text = name
    }
}
