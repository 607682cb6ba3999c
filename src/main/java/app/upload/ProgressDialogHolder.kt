package app.upload

import android.app.Activity
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import tw.welvivel.Yating.Transcriber.R
import java.lang.ref.WeakReference

/**
 * The upload's progress dialog (title, file name, a bar from 0 to 100). The activity is held
 * weakly; progress may come from the upload thread, so changes run on the activity's UI thread.
 */
class ProgressDialogHolder(val activityRef: WeakReference<Activity>) {
    val dialog: AlertDialog = AlertDialog.Builder(activityRef.get()!!)
        .setView(R.layout.dialog_upload_progress)
        .setCancelable(false)
        .create()

    fun setProgress(value: Int) {
        runOnUi { dialog.findViewById<ProgressBar>(R.id.progress_bar)?.progress = value }
    }

    fun dismiss() {
        runOnUi { if (dialog.isShowing) dialog.dismiss() }
    }

    private fun runOnUi(action: () -> Unit) {
        val activity = activityRef.get() ?: return
        activity.runOnUiThread(action)
    }
}
