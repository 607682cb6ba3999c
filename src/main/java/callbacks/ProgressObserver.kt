package callbacks

import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptFragment

/**
 * The transcript screen's loading spinner: it is hidden once the shown transcript's details are in
 * the cache (the same test as the export screen's spinner in ExportObserver variant 0), and the
 * screen's rows are built again from them.
 */
class ProgressObserver(private val fragment: TranscriptFragment, private val progressBar: ContentLoadingProgressBar) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (fragment.viewModel.value.currentTranscript()?.info != null) {
            progressBar.hide()
            fragment.viewModel.value.updateItems()
        }
    }
}
