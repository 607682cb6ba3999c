/*
 * Progress callback that fills a dialog's bar and label, for example 37 sets the bar to 37 and the
 * text to "37%"; both views must exist, or the non-null assertion throws.
 */
package tw.welvivel.Yating.Transcriber.fragment.list.legacy

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import tw.welvivel.Yating.Transcriber.R

class StartCompressionProgress(private val dialog: AlertDialog) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        dialog.findViewById<ProgressBar>(R.id.progress_progressbar)!!.progress = progress
        (dialog.findViewById<TextView>(R.id.progress_num))!!.text = String.format("%d%%", progress)
    }

}
