package legacytranscript

import android.view.View
import tw.welvivel.Yating.Transcriber.fragment.transcript.legacy.LegacyTranscriptFragment

/**
 * Shows the go-to-bottom button only while the note is not scrolled to its end.
 */
class NoteScrollListener(private val fragment: LegacyTranscriptFragment) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val atBottom = v?.canScrollVertically(1) == false
        fragment.goBottomButtonLazy.value.visibility = if (atBottom) View.GONE else View.VISIBLE
        fragment.keepBottom = atBottom
    }
}
