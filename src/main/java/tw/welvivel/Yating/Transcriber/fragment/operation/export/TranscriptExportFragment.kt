/*
 * Lets the user choose an export format, a filename and detail options for one transcript, shows a
 * live preview of the resulting text, and writes that text to a document returned by another
 * activity. onViewCreated fetches the transcript and waits on
 * TranscriptDataManager.transcriptsLiveData, then calls viewModel.refreshContent once content is
 * present. From there the view model's LiveData drive the format tags, the option rows and the
 * preview. onActivityResult writes whatever contentView holds at that moment.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation.export

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import java.io.FileOutputStream
import java.io.IOException

import kotlin.math.max

import databinding.FragmentExportBinding

import co.lujun.androidtagview.TagView

import base.BaseFragment

import exporting.CopyClickListener
import exporting.DoneClickListener
import exporting.ExportEditorActionListener
import exporting.FilenameTextWatcher
import exporting.PreviewUpdateRunnable
import exporting.TagClickListener
import exporting.TranscriptExportArgs
import exporting.TranscriptExportViewModelFactory
import exporting.UnavailableAlertAction

import alerts.AlertPresenter

import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager
import tw.welvivel.Yating.Transcriber.models.Transcript
import tw.welvivel.Yating.Transcriber.types.Alert
import tw.welvivel.Yating.Transcriber.types.AlertButton
import tw.welvivel.Yating.Transcriber.utils.Utils

class TranscriptExportFragment : BaseFragment() {

    companion object {
        const val PLACEHOLDER_INDEX = 0
    }

    /**
     * Only request code 10800 is handled here and every other code goes to super. A result other
     * than RESULT_OK does nothing. A missing intent or URI shows the failure toast. contentView
     * must already hold a value, or the !! throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            10800 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.data?.also { uri ->
                        val contentResolver = requireContext().contentResolver
                        try {
                            // Uses write mode, and the nested use blocks close the stream before
                            // the descriptor. On an IOException the fragment shows the failure
                            // toast and stays open instead of navigating up.
                            contentResolver.openFileDescriptor(uri, "w")?.use { os ->
                                FileOutputStream(os.fileDescriptor).use {
                                    it.write(viewModel.contentView.value!!.toByteArray())
                                }
                            }

                            Toast.makeText(requireContext(), getString(R.string.export_success), Toast.LENGTH_SHORT).show()
                            findNavController().navigateUp()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            Toast.makeText(requireContext(), getString(R.string.export_failed), Toast.LENGTH_SHORT).show()
                        }


                    } ?: Toast.makeText(requireContext(), getString(R.string.export_failed), Toast.LENGTH_SHORT).show()
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Inflated once on first access and kept for the fragment's lifetime, so onCreateView always
     * returns this same root.
     */
    val binding: FragmentExportBinding by lazy {
        FragmentExportBinding.inflate(layoutInflater)
    }
    private val navArgs by navArgs<TranscriptExportArgs>()
    val tagContainer by lazy {
        binding.formatTagContainer
    }
    val previewText by lazy {
        binding.previewText
    }
    private val previewTextNestedScrollingParent by lazy {
        binding.previewTextNestedScrollingParent
    }
    /**
     * Scoped to this fragment through the factory. It is left public, like binding, tagContainer
     * and previewText, so the listener objects that are handed this fragment can reach them.
     */
    val viewModel by lazy {
        val factory = TranscriptExportViewModelFactory(this)
        ViewModelProvider(this, factory).get(TranscriptExportViewModel::class.java)
    }

    override fun onViewCreated(view: View) {
        Utils.setupView(view, this)

        // Set section titles
        binding.formatSectionTitle.title.text = getString(R.string.export_section_title_format)
        binding.filenameSectionTitle.title.text = getString(R.string.export_section_title_filename)
        binding.detailSectionTitle.title.text = getString(R.string.export_section_title_detail)
        binding.previewSectionTitle.title.text = getString(R.string.export_section_title_preview)

        // Stays visible until the transcripts observer below finds this transcript with non-null
        // content.
        binding.progressBar.show()

        // The lambda passed here builds and shows the Unavailable alert with a single confirm
        // button, whose action receives this fragment.
        TranscriptDataManager.fetchTranscript(navArgs.transcriptId) {
            val alert = Alert.Transcript.Unavailable
            val alertButton = AlertButton(R.string.confirm, UnavailableAlertAction(this))
            alert.addButton(alertButton)

            AlertPresenter.show(activity, alert)
        }

        TranscriptDataManager.transcriptsLiveData.observe(viewLifecycleOwner) { transcriptsMap: Map<String, Transcript> ->
            val transcript = transcriptsMap[navArgs.transcriptId]
            // Both the map entry and its content must be non-null. Each later emission that still
            // has content refreshes the preview again.
            if ((transcript != null) && (transcript.content != null)) {
                viewModel.refreshContent()
                binding.progressBar.hide()
            }
        }

        // Each emission first resets every selected tag's text to black. It then selects the tag
        // at the format's enum ordinal and turns its text white. A null format leaves no tag
        // highlighted.
        viewModel.selectedFormatView.observe(viewLifecycleOwner) { format: TranscriptExportViewModel.SupportedFormat? ->
            val selectedIndices = tagContainer.selectedTagViewPositions

            selectedIndices.forEach {
                // Deselect the tag view when tag selection is enabled
                if (tagContainer.O) {
                    val tag_selected = tagContainer.c0[it] as TagView
                    if (tag_selected.B && tag_selected.isViewSelected) {
                        tag_selected.C = false
                        tag_selected.postInvalidate()
                    }
                }

                val selectedTag = tagContainer.getTagView(it)
                selectedTag.setTagTextColor(ContextCompat.getColor(requireContext(), R.color.black_100))
            }

            // The tag position equals the ordinal because the tags are built from
            // SupportedFormat.values() in enum order. For example, the third format, with ordinal
            // 2, maps to tag 2.
            format?.ordinal?.let { index ->
                tagContainer.selectTagView(index)
                val newSelectedTag = tagContainer.getTagView(index)
                newSelectedTag.setTagTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            }
        }

        // Keep this order in step with SupportedFormat, because the selection observer above
        // indexes tags by ordinal.
        tagContainer.tags = TranscriptExportViewModel.SupportedFormat.values().map { getString(it.descriptionRes) }
        tagContainer.tags.forEachIndexed { index, _ ->
            tagContainer.getTagView(index).setTagSelectedBackgroundColor(ContextCompat.getColor(requireContext(), R.color.main_orange))
        }
        tagContainer.setOnTagClickListener(TagClickListener(this))

        binding.filenameEditText.run {
            setRawInputType(InputType.TYPE_CLASS_TEXT)
            setOnEditorActionListener(ExportEditorActionListener)
            // The title is set before the watcher is added, so this initial text does not reach
            // FilenameTextWatcher.
            setText(viewModel.currentTitle)
            addTextChangedListener(FilenameTextWatcher(this@TranscriptExportFragment))
        }

        // The rows are rebuilt from scratch on every emission. Each row's check state comes from
        // selectedOptions, while toggling a row edits enabledOptions and then calls updateOptions.
        viewModel.settingOptionsView.observe(viewLifecycleOwner) { options: List<TranscriptExportViewModel.SettingOption> ->
            binding.detailLinearLayout.removeAllViews()
            options.forEach { option ->
                binding.detailLinearLayout.addView(TranscriptExportDetailSettingRow(requireContext()).apply {
                    setText(requireContext().getString(option.descriptionRes))
                    setChecked((viewModel.selectedOptions.contains(option)))
                    // The listener is attached after setChecked, so the initial state does not
                    // trigger updateOptions.
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            viewModel.enabledOptions.add(option)
                            viewModel.updateOptions()
                        } else {
                            viewModel.enabledOptions.remove(option)
                            viewModel.updateOptions()
                        }
                    }
                })
            }
            // The detail section's rows changed, so the preview's available height is computed
            // again.
            updatePreviewHeight()
        }

        binding.copyText.setOnClickListener(CopyClickListener(this))
        viewModel.contentView.observe(viewLifecycleOwner) { content: String ->
            previewText.text = content
            // The runnable is posted rather than run directly, so it executes after the new text
            // has been handled by the view.
            previewText.post(PreviewUpdateRunnable(this))
        }

        binding.doneButton.setOnClickListener(DoneClickListener(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return binding.root
    }

    /**
     * Takes the smaller of the preview text's own height and the space left after the bottom bar,
     * two margins, the detail section and the bottom background, but never less than half the
     * fragment view's height. For example, with view 2000, bar 100, margin 20, detail 300 and
     * background 200, the space left is 1360. A text height of 1200 gives 1200, while 1600 gives
     * 1360. With detail 1500, the space left drops to 160, so the floor of 1000 applies.
     */
    fun updatePreviewHeight() {
        val view = previewTextNestedScrollingParent

        // Reassigning layoutParams, rather than only mutating them, makes the view request a new
        // layout with the new height.
        view.layoutParams = view.layoutParams.apply {
            val margin = resources.getDimensionPixelSize(R.dimen.dp10)
            height = max(
                Integer.min(
                    requireView().height -
                            bottomBar().barHeight() -
                            margin -
                            binding.detailSection.height -
                            margin -
                            binding.bottomBackground.height,
                    previewText.height
                ),
                requireView().height / 2
            )
        }
    }

}
