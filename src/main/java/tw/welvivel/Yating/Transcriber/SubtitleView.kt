/*
 * Shows live speech-recognition captions as a rolling stack of text views: one view holds the
 * sentence still being recognized, and five hold earlier sentences, the last of which collects
 * everything older. handleAsrResult parses each JSON result and overwrites the live line with each
 * partial sentence. On an utterance end it shifts every line down one slot through passText.
 * setCurrentText instead rebuilds the whole stack from a newline-separated transcript, newest line
 * first. The leave button posts MODE.Normal on the default EventBus, and the scroll view moves
 * only by code, always to the bottom.
 */
package tw.welvivel.Yating.Transcriber

import android.content.Context
import android.util.AttributeSet
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import tw.welvivel.Yating.Controller.Asr.YatingAsrResult

class SubtitleView: ConstraintLayout {
    enum class MODE {
        Subtitle,
        Normal
    }

    /**
     * Ordered newest first: index 0 receives the just-finished sentence, and the final index
     * accumulates every older one.
     */
    private val mTextViewList: List<TextView>
    private val mLatestTextView: TextView

    init {
        LayoutInflater.from(context).apply {
            inflate(R.layout.subtitle_view, this@SubtitleView, true)
        }
        findViewById<ImageButton>(R.id.btn_leave_subtitle).setOnClickListener {
            EventBus.getDefault().post(MODE.Normal)
        }

        mLatestTextView = findViewById<TextView>(R.id.text_1)
        mTextViewList = listOf(
            findViewById<TextView>(R.id.text_2),
            findViewById<TextView>(R.id.text_3),
            findViewById<TextView>(R.id.text_4),
            findViewById<TextView>(R.id.text_5),
            findViewById<TextView>(R.id.text_6)
        )
        setTextViewFontSize()
        // Returning true consumes every touch, so the user cannot scroll; only scrollToBottom
        // moves the view.
        findViewById<ScrollView>(R.id.subtitle_scroll).setOnTouchListener(View.OnTouchListener { _, _ -> true })
    }

    constructor(cxt: Context): super(cxt)

    constructor(cxt: Context, attrs: AttributeSet): super(cxt, attrs)

    constructor(cxt: Context, attrs: AttributeSet, defStyleAttr: Int): super(cxt, attrs, defStyleAttr)

    fun setCurrentText(text: Editable?) {
        text?.let {
            val lines = it.split("\n")
            if (lines.isEmpty()) return

            clearAllText()
            var tvIndex = 0
            // Walks back from the last line, so for "a\nb\nc\n" the empty tail is skipped and
            // views 0, 1 and 2 get c, b and a.
            for (i in lines.size - 1 downTo 0) {
                if (lines.size - 1 == i && lines[i].isEmpty()) {
                    continue
                }
                mTextViewList[tvIndex].text = lines[i]
                tvIndex++
                if (mTextViewList.size - 1 == tvIndex && 0 != i) {
                    for (j in 0..i - 1) {
                        mTextViewList[tvIndex].append(lines[j])
                        if (i - 1 > j) mTextViewList[tvIndex].append("\n")
                    }
                    break
                }
            }
            scrollToBottom()
        }
    }

    fun handleAsrResult(result: YatingAsrResult) {
        val jsonStr = result.text
        try {
            val jsonObj = JSON.parseObject(jsonStr)
            val pipe = jsonObj.get("pipe") as JSONObject

            // handle ASR result
            if (pipe.containsKey("asr_state")) {
                // Only utterance_end acts here, and asr_sentence is ignored whenever asr_state is
                // present.
                when (pipe.get("asr_state").toString()) {
                    "utterance_end" -> {
                        if (mLatestTextView.text.length > 0) {
                            passText()
                        }
                    }
                }
            } else if(pipe.containsKey("asr_sentence")) {
                mLatestTextView.text = pipe.get("asr_sentence").toString()
                scrollToBottom()
            }
        }
        catch (e: Exception) {
            // Bad JSON, a missing pipe or a failed cast ends up here, and the views keep their
            // text.
            Logger.e("Process text error: $e")
        }
    }

    private fun passText() {
        // Runs from the oldest slot back, so each view is read before it is overwritten; views A,
        // B, C, D, E with live X end as X, A, B, C and E, newline, D.
        for (i in mTextViewList.size - 1 downTo 1) {
            if (i == mTextViewList.size - 1) {
                // An empty line adds nothing, and the first line taken in needs no newline before it.
                if (mTextViewList[i - 1].text.isNotEmpty())
                    mTextViewList[i].append(if (mTextViewList[i].text.isEmpty()) mTextViewList[i - 1].text else "\n" + mTextViewList[i - 1].text)
            }
            else {
                mTextViewList[i].text = mTextViewList[i - 1].text
            }
        }
        mTextViewList.first().text = mLatestTextView.text
        mLatestTextView.text = ""
        scrollToBottom()
    }

    private fun clearAllText() {
        mLatestTextView.text = ""
        for (textView in mTextViewList) {
            textView.text = ""
        }
    }

    private fun scrollToBottom() {
        // Posted so the scroll runs after the new text has been laid out and the content height is
        // current.
        findViewById<ScrollView>(R.id.subtitle_scroll).post {
            findViewById<ScrollView>(R.id.subtitle_scroll).fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    private fun setTextViewFontSize() {
        val textViews = mTextViewList.plus(mLatestTextView)
        val displayMetrics = context.getResources().getDisplayMetrics()
        // Rounded down to a whole size
        val textSize = Math.floor((displayMetrics.widthPixels/displayMetrics.density - 30) / (textViews.size + 2.4))
        // Extra line spacing in pixels, a fifth of the size scaled by density: 2.75 × 43 / 5 =
        // 23.65, so 23.
        val spacing = Math.floor(displayMetrics.density * textSize / 5).toInt()
        for (textView in textViews) {
            textView.setTextSize(textSize.toFloat())
            textView.setLineSpacing(spacing.toFloat(), 1F)
        }
    }
}
