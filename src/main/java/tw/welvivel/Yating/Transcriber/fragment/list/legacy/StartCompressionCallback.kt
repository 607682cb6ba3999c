/*
 * Completion callback for audio compression: on success it first hands the note id and file to the
 * given callback, then shares the file; the dialog closes in every case.
 */
package tw.welvivel.Yating.Transcriber.fragment.list.legacy

import androidx.appcompat.app.AlertDialog
import java.io.File

class StartCompressionCallback(
    private val callback: (Int, File) -> Unit,
    private val noteId: Int,
    private val fragment: LegacyListFragment,
    private val dialog: AlertDialog
) : (File, Boolean) -> Unit {
    override fun invoke(audioFile: File, succeeded: Boolean) {
        if (succeeded) {
            callback(noteId, audioFile)
            fragment.shareAudio(audioFile)
        }
        dialog.dismiss()
    }

}
