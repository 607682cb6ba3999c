/*
 * Looks up the text view inside a detail setting row on each call, and never keeps a cached view.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation

import android.widget.TextView
import app.export.TranscriptExportDetailSettingRow
import tw.welvivel.Yating.Transcriber.R

class TranscriptExportDetailSettingRowTextView(val row: TranscriptExportDetailSettingRow) :
    () -> TextView {
    override fun invoke(): TextView {
        return row.findViewById(R.id.export_detail_text)
    }
}
