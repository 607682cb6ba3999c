/*
 * Handles the end of an audio conversion by showing a short toast when it completed, closing the
 * progress dialog, and opening the system save-document picker whether or not it completed;
 * MainActivity receives the chosen document under request code 10900.
 */
package tw.welvivel.Yating.Transcriber.activity

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import java.io.File
import tw.welvivel.Yating.Transcriber.manager.RecordingManager

class AudioConvertCompleteCallback(
    private val activity: MainActivity,
    private val alertDialog: AlertDialog
) : (File, Boolean) -> Unit {
    override fun invoke(audioFile: File, completed: Boolean) {
        if (completed) {
            Toast.makeText(activity, "complete", Toast.LENGTH_SHORT).show()
        }
        alertDialog.dismiss()

        Intent(Intent.ACTION_CREATE_DOCUMENT).run {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "audio/*"
            // The file name is RecordingManager.text plus .m4a, and that value must be non-null
            // here or the !! throws.
            putExtra(Intent.EXTRA_TITLE, "${RecordingManager.text.value!!}.m4a")
            // result is handled in MainActivity.onActivityResult
            activity.startActivityForResult(this, 10900)
        }
    }
}
