/*
 * Looks up the switch inside a detail setting row each time it is invoked, so callers always get
 * the row's current view.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation

import app.export.TranscriptExportDetailSettingRow
import com.google.android.material.switchmaterial.SwitchMaterial
import tw.welvivel.Yating.Transcriber.R

class TranscriptExportDetailSettingRowSwitch(val row: TranscriptExportDetailSettingRow) :
    () -> SwitchMaterial {
    override fun invoke(): SwitchMaterial {
        return row.findViewById(R.id.export_detail_switch)
    }
}
