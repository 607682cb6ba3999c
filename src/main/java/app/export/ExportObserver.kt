/*
 * Updates the export screen's views each time one of its LiveData sources changes; the variant
 * passed in picks which source, and so which view, this instance serves. Each call reads the
 * fragment's current view, model, tag container and preview text, so it must only fire while the
 * fragment is attached. Option rows are rebuilt from the model's option list, and their switches
 * feed TranscriptExportOptionCheckListener.
 */
package app.export

import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import app.transport.DispatchRunnable
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportFragment
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportOptionCheckListener
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportViewModel.SettingOption
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportViewModel.SupportedFormat

/**
 * The export screen's observers; the variant picks the source: 0 the transcripts (the text is
 * rebuilt once this transcript's sentences are there), 1 the format (its chip is selected), 2 the
 * offered options (one row each), 3 the preview text.
 */
class ExportObserver(private val fragment: TranscriptExportFragment, private val variant: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // With no view, before it is created or after it is destroyed, the change is dropped and
        // nothing is queued for later.
        val view = fragment.view ?: return
        when (variant) {
            0 -> {
                // The observed value is ignored here: the model's transcript is read directly, and
                // while it or its info is null the spinner stays and no content is rebuilt.
                if (fragment.viewModel.getTranscript()?.info != null) {
                    view.findViewById<ContentLoadingProgressBar>(R.id.export_progress_bar).hide()
                    fragment.viewModel.updateExportContent()
                }
            }
            1 -> {
                val format = value as SupportedFormat
                fragment.tagContainer.run {
                    // Chip positions must follow the SupportedFormat order: a format with ordinal
                    // 1 selects chip 1 in white text and deselects every other chip in black.
                    tags.forEachIndexed { index, _ ->
                        val selected = index == format.ordinal
                        if (selected) selectTagView(index) else deselectTagView(index)
                        getTagView(index).setTagTextColor(
                            ContextCompat.getColor(fragment.requireContext(), if (selected) R.color.white else R.color.black_100)
                        )
                    }
                }
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val options = value as List<SettingOption>
                val rows = view.findViewById<LinearLayout>(R.id.export_detail_section_rows)
                // The rows are cleared and built again on each change, so a shorter list leaves no
                // stale rows; each switch's state comes from the model's selectedOptions.
                rows.removeAllViews()
                options.forEach { option ->
                    rows.addView(TranscriptExportDetailSettingRow(fragment.requireContext()).apply {
                        setText(fragment.getString(option.labelResId))
                        setChecked(fragment.viewModel.selectedOptions.contains(option))
                        setOnCheckedChangeListener(TranscriptExportOptionCheckListener(fragment, option))
                    })
                }
            }
            else -> {
                // A null value clears the preview; the DispatchRunnable is posted to run on a
                // later pass of the main thread, after the new text is set.
                fragment.previewText.text = value as String?
                view.post(DispatchRunnable(fragment))
            }
        }
    }
}
