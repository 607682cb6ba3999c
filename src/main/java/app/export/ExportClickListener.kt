/*
 * Handles the two export-screen buttons: a type of 0 copies the preview text to the clipboard, and
 * any other type opens the system document picker to save the transcript. Both paths first build a
 * tracking event from the view model's transcript and export settings, log it to Amplitude when
 * its event type is non-empty, and then act. The listener reads the fragment's view model, views
 * and activity, so it must only fire while the fragment is attached.
 */
package app.export

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast

import android.text.TextUtils
import com.amplitude.api.Amplitude

import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportFragment
import tw.welvivel.Yating.Transcriber.types.TrackingEvent

/**
 * Only a type of 0 is checked, so every other value takes the export path.
 */
class ExportClickListener(
    private val fragment: TranscriptExportFragment,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when(type) {
            0 -> TrackingEvent.Export.OnCopy(
                fragment.viewModel.getTranscript(),
                fragment.viewModel.buildExportSettingData()
            ).run {
                val analytics = Amplitude.getInstance()
                val eventName = eventType
                val properties = eventProperties
                val currentTimeMillis = System.currentTimeMillis()
                // The event is only logged when its type is set and the client is ready.
                val canLog = if (TextUtils.isEmpty(eventName)) {
                    Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()")
                    false
                } else {
                    true
                }
                if (canLog) {
                    analytics.logEvent(eventName, properties, null, currentTimeMillis, false)
                }
                (fragment.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("TranscriptExportFragment", fragment.previewText.text))
                // This toast follows the clipboard write above, which copies the preview view's
                // current text rather than rebuilding it from the transcript.
                Toast.makeText(fragment.requireContext(), R.string.export_preview_copy_done, Toast.LENGTH_SHORT).show()
            }
            else -> TrackingEvent.Export.OnExport(
                fragment.viewModel.getTranscript(),
                fragment.viewModel.buildExportSettingData()
            ).run {
                val analytics = Amplitude.getInstance()
                val eventName = eventType
                val properties = eventProperties
                val currentTimeMillis = System.currentTimeMillis()
                var canLog = false
                // An empty or null event type is only logged as an error, and the click still goes
                // on to open the picker.
                if (TextUtils.isEmpty(eventName)) {
                    Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()")
                } else {
                    canLog = true
                }
                if (canLog) {
                    analytics.logEvent(eventName, properties, null, currentTimeMillis, false)
                }
                // The suggested file name is the export title followed by the selected format's
                // extension, so "Meeting" with ".txt" gives "Meeting.txt". The result returns to
                // the fragment under request code 10800, and format.value must be set or the !!
                // throws.
                fragment.startActivityForResult(Intent(Intent.ACTION_CREATE_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TITLE, fragment.viewModel.exportTitle + fragment.viewModel.format.value!!.extension),
                    10800
                )
            }
        }
    }
}
