/*
 * A zero-argument function object that, on each call, returns the switch held by the given row's
 * viewBinding.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation.export

import com.google.android.material.switchmaterial.SwitchMaterial
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class TranscriptExportDetailSettingRowSwitch(val row: TranscriptExportDetailSettingRow) : Lambda<SwitchMaterial>(0), Function0<SwitchMaterial>
{
  override fun invoke(): SwitchMaterial
  {
    return row.viewBinding.switch
  }
}
