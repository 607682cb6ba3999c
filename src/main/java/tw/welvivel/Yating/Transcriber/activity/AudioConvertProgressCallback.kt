/*
 * Receives conversion progress and writes it into the dialog's bar and percentage label, e.g. 42
 * shows "42%"; both views must be in the dialog's layout or the !! lookups throw.
 */
package tw.welvivel.Yating.Transcriber.activity

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import tw.welvivel.Yating.Transcriber.R

class AudioConvertProgressCallback(
    private val alertDialog: AlertDialog
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        val progressBar = alertDialog.findViewById<ProgressBar>(R.id.progress_progressbar)!!
        progressBar.progress = progress
        val progressNum = alertDialog.findViewById<TextView>(R.id.progress_num)!!
        progressNum.text = String.format("%d%%", progress)
    }
}
