/*
 * Screen for exporting a transcript: the user picks a format, a file name and detail options, sees
 * a preview, and the finished text is written to a document chosen through onActivityResult. The
 * state lives in the view model, not in the views. Format tags write formatData and option
 * switches change selectedOptions, and both then call updateSettingOptions. Edits to the file name
 * go to exportTitle. The transcript list, format, settingOptions and result LiveData are each
 * observed through ExportObserver, and the integer given to it selects which of its handlers runs.
 * onViewCreated must wire these views before any observer or listener can reach them through
 * requireView.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import co.lujun.androidtagview.TagView
import com.google.android.material.button.MaterialButton
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import alerts.AlertPresenter
import app.export.ExportClickListener
import app.export.ExportObserver
import app.export.TranscriptExportFragmentArgs
import app.export.TranscriptExportViewModelFactory
import app.handlers.DialogClickListener
import app.ui2.LifecycleLoggingFragment
import app.youtube.EditorActionListener
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportViewModel.SupportedFormat
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager
import tw.welvivel.Yating.Transcriber.types.Alert
import tw.welvivel.Yating.Transcriber.types.AlertButton
import tw.welvivel.Yating.Transcriber.utils.Utils
import tw.welvivel.Yating.Transcriber.widget.ASRTagContainerLayout

class TranscriptExportFragment : LifecycleLoggingFragment() {

    /**
     * The arguments are read lazily through TranscriptExportFragmentNavArgs, so reading
     * navArgs.transcriptId on a fragment built without arguments throws IllegalStateException.
     */
    val navArgs by NavArgsLazy(TranscriptExportFragmentArgs::class, TranscriptExportFragmentNavArgs(this))
    /**
     * These getters look the view up in the current view on each access, so a view recreated from
     * the back stack gets its own. requireView throws if one is read while the fragment has no view.
     */
    val tagContainer get() = requireView().findViewById<ASRTagContainerLayout>(R.id.export_format_section_tag_container)
    val previewText get() = requireView().findViewById<TextView>(R.id.export_preview_section_preview_text)
    val previewScrollParent get() = requireView().findViewById<NestedScrollView>(R.id.export_preview_section_preview_text_nested_scrolling_parent)
    /**
     * The view model is scoped to this fragment's own viewModelStore, so it outlives view
     * recreation and keeps the format, title and options when the view returns from the back
     * stack.
     */
    val viewModel by lazy {
        ViewModelProvider(viewModelStore, TranscriptExportViewModelFactory(this))
            .get(TranscriptExportViewModel::class.java)
    }

    /**
     * Only request code 10800 with RESULT_OK is handled, so a cancelled picker or any other
     * request does nothing here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10800
            && resultCode == Activity.RESULT_OK
        ) {
            // also returns the non-null uri, so the failure toast after the elvis only appears
            // when the intent or its data is null.
            data?.data?.also { uri ->
                val contentResolver = requireContext().contentResolver
                try {
                    // The "w" mode opens the document for writing, and the nested use blocks close
                    // both the stream and the descriptor even if the write throws. toByteArray
                    // encodes the result as UTF-8.
                    contentResolver.openFileDescriptor(uri, "w")?.use { parcelFileDescriptor ->
                        FileOutputStream(parcelFileDescriptor.fileDescriptor).use { fileOutputStream ->
                            fileOutputStream.write(viewModel.result.value!!.toByteArray())
                        }
                    }
                    Toast.makeText(requireContext(), getString(R.string.export_success), Toast.LENGTH_SHORT).show()
                    // Only a successful write leaves the screen, while a failure keeps the user
                    // here to try again.
                    findNavController().navigateUp()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    Toast.makeText(requireContext(), getString(R.string.export_failed), Toast.LENGTH_SHORT).show()
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(requireContext(), getString(R.string.export_failed), Toast.LENGTH_SHORT).show()
                }
            } ?: Toast.makeText(requireContext(), getString(R.string.export_failed), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Utils.setTouchListenerRecursively(view, getMainActivity())

        // Every section reuses the same title layout, so the id export_section_title_text repeats,
        // and each lookup goes through the section's own container first to reach the right title.
        requireView().run {
            findViewById<View>(R.id.export_format_section_title_view)
                .findViewById<TextView>(R.id.export_section_title_text).text =
                getString(R.string.export_section_title_format)
            findViewById<View>(R.id.export_filename_section_title_view)
                .findViewById<TextView>(R.id.export_section_title_text).text =
                getString(R.string.export_section_title_filename)
            findViewById<View>(R.id.export_detail_section_title_view)
                .findViewById<TextView>(R.id.export_section_title_text).text =
                getString(R.string.export_section_title_detail)
            findViewById<View>(R.id.export_preview_section_title_view)
                .findViewById<TextView>(R.id.export_section_title_text).text =
                getString(R.string.export_section_title_preview)
            findViewById<ContentLoadingProgressBar>(R.id.export_progress_bar).show()
        }

        // The lambda shows the transcript-unavailable alert, and its confirm button is handled by
        // DialogClickListener with this fragment.
        TranscriptDataManager.fetchTranscriptInfo(navArgs.transcriptId) {
            AlertPresenter.show(this, activity, Alert.Transcript.Unavailable.INSTANCE.also {
                it.withPositiveButton(AlertButton(R.string.confirm, DialogClickListener(this)))
            })
        }

        // Observers bound to viewLifecycleOwner are removed when the view is destroyed and
        // registered again in the next onViewCreated, so they never touch a dead view.
        TranscriptDataManager.transcripts.observe(viewLifecycleOwner, ExportObserver(this, 0))

        viewModel.format.observe(viewLifecycleOwner, ExportObserver(this, 1))
        tagContainer.run {
            // The tags are built in SupportedFormat.values() order, which lets a tag position be
            // mapped straight back to values()[position] in the click handler.
            val supportedFormat = SupportedFormat.values().map { getString(it.titleResId) }
            setTags(supportedFormat)
            // Each tag gets the orange selected background. Only the index is needed, because
            // getTagView takes a position.
            tags.forEachIndexed { index, _ ->
                val tagView = getTagView(index)
                tagView.setTagSelectedBackgroundColor(
                    ContextCompat.getColor(requireContext(), R.color.main_orange)
                )
            }
            setOnTagClickListener(object : TagView.OnTagClickListener {
                override fun onTagClick(position: Int, text: String?) {
                    with(this@TranscriptExportFragment) {
                        with(viewModel) {
                            // The position is always a valid index, since there is exactly one tag
                            // per enum value.
                            formatData.setValue(SupportedFormat.values()[position])
                            updateSettingOptions()
                        }
                    }
                }
                override fun onTagLongClick(position: Int, text: String?) {}
                override fun onTagCrossClick(position: Int) {}
                // Dragging the selected tag selects that format, exactly as a click does.
                override fun onSelectedTagDrag(position: Int, text: String?) {
                    with(this@TranscriptExportFragment) {
                        with(viewModel) {
                            formatData.setValue(SupportedFormat.values()[position])
                            updateSettingOptions()
                        }
                    }
                }
            })
        }

        requireView().findViewById<EditText>(R.id.export_filename_section_edit_text).run {
            setRawInputType(InputType.TYPE_CLASS_TEXT)
            setOnEditorActionListener(EditorActionListener.exportAction)
            // The text is set before the watcher is attached, so restoring the saved title does
            // not fire afterTextChanged and write the same value back.
            setText(viewModel.exportTitle)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    with(this@TranscriptExportFragment) {
                        // Every edit is stored in the view model at once, so the title survives
                        // view recreation without a saved-state bundle.
                        viewModel.exportTitle = s.toString()
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                    Unit
            })
        }

        viewModel.settingOptions.observe(viewLifecycleOwner, ExportObserver(this, 2))

        // Listener index 0 is attached to the copy action and index 1 to the done button, and
        // ExportClickListener branches on that index.
        requireView().findViewById<TextView>(R.id.export_preview_section_copy_text)
            .setOnClickListener(ExportClickListener(this, 0))
        viewModel.result.observe(viewLifecycleOwner, ExportObserver(this, 3))
        requireView().findViewById<MaterialButton>(R.id.export_done_button)
            .setOnClickListener(ExportClickListener(this, 1))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The fragment manager attaches the view itself, so attachToRoot must be false.
        return inflater.inflate(R.layout.fragment_export, container, false)
    }

    /**
     * Sizes the preview to the smaller of the available space and the preview text's height,
     * but never below half of the fragment view's height.
     */
    fun adjustPreviewHeight() {
        previewScrollParent.run {
            val parentLayoutParams = layoutParams
            // The margin is in pixels, and it is subtracted twice: once below the toolbar and once
            // below the detail section.
            val margin = this@TranscriptExportFragment.resources.getDimensionPixelSize(R.dimen.dp10)
            val availableWindowSpace =
                requireView().height - mainActivity.toolbarHeight - margin
            val availableSpace =
                availableWindowSpace - requireView().findViewById<ConstraintLayout>(R.id.export_detail_section).height -
                        margin
            val availablePreviewSpace =
                availableSpace - requireView().findViewById<View>(R.id.export_bottom_background).height
            val desiredPreviewHeight = previewText.height // Desired height of preview text
            // For example, with a view height of 1600, a toolbar of 150 and a margin of 30, the
            // window space is 1420. Taking away a 500 detail section and the margin leaves 890,
            // and a 200 bottom background leaves 690. A preview of 400 gives min 400, but half the
            // view is 800, so the height becomes 800.
            parentLayoutParams.height =
                maxOf(
                    minOf(availablePreviewSpace, desiredPreviewHeight),
                    requireView().height / 2
                )
            // The params are assigned back because setLayoutParams requests a new layout, while
            // only changing the height field would not.
            layoutParams = parentLayoutParams
        }
    }
}
