/*
 * A zero-argument function object that, on each call, returns the text view held by the given
 * row's viewBinding.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation.export

import android.widget.TextView
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class TranscriptExportDetailSettingRowTextView(val row: TranscriptExportDetailSettingRow) : Lambda<TextView>(0), Function0<TextView>
{
  override fun invoke(): TextView
  {
    return row.viewBinding.textView
  }
}
