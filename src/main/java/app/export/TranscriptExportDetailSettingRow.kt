/*
 * A FrameLayout that inflates the export option row layout into itself, then passes text, checked
 * state and a change listener through to the views inside it.
 */
package app.export

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportDetailSettingRowSwitch
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportDetailSettingRowTextView

/**
 * One option row of the export screen: its label and an on/off switch.
 */
class TranscriptExportDetailSettingRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Both views are found only on first use, which comes after init has already inflated the
     * layout into this row.
     */
    val switch by lazy(TranscriptExportDetailSettingRowSwitch(this))
    val textView by lazy(TranscriptExportDetailSettingRowTextView(this))

    init {
        // attachToRoot is true, so the layout's views become children of this row.
        LayoutInflater.from(context).inflate(R.layout.export_detail_setting_row, this, true)
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setChecked(checked: Boolean) {
        switch.isChecked = checked
    }

    /**
     * ExportObserver calls setChecked before this, so setting the initial state does not call the
     * listener.
     */
    fun setOnCheckedChangeListener(listener: (CompoundButton, Boolean) -> Unit) {
        switch.setOnCheckedChangeListener(listener)
    }
}
