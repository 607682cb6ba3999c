/*
 * Inflates the export detail setting row layout, adds it to the parent row and returns a binding
 * holding the root, its switch and its text view, failing if either view is absent.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation.export

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import databinding.ExportDetailSettingRowBinding
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import tw.welvivel.Yating.Transcriber.R

internal class TranscriptExportDetailSettingRowViewBinding(val context: Context, val parent: TranscriptExportDetailSettingRow) : Lambda<ExportDetailSettingRowBinding>(0), Function0<ExportDetailSettingRowBinding>
{
  override fun invoke(): ExportDetailSettingRowBinding
  {
    val inflater : LayoutInflater = LayoutInflater.from(context)

    // Inflated against parent so layout parameters come from it, but with attachToRoot false; the
    // addView below does the attaching.
    val view = inflater.inflate(R.layout.export_detail_setting_row, parent, false)

    parent.addView(view)

    // Id of the view currently looked up, reported if it is missing
    var id = R.id.export_detail_switch

    // The switch is looked up first and id moves to the text view only after the switch is found,
    // so the message names whichever view was absent.
    val export_detail_switch : SwitchMaterial? = view.findViewById(R.id.export_detail_switch)

    if (export_detail_switch == null) run {}
    else
    {
      id = R.id.export_detail_text

      val export_detail_text : TextView? = view.findViewById(R.id.export_detail_text)

      if (export_detail_text == null) run {}
      else
        return ExportDetailSettingRowBinding((view as ConstraintLayout), export_detail_switch, export_detail_text)
    }

    // Reached only when a lookup returned null, because run {} does nothing and both null branches
    // fall through to here.
    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))
  }
}
