/*
 * Shows one saved note as editable text with an audio control panel and sends edits back out.
 * onViewCreated reads the note id from the navigation arguments, makes sure the note has a folder
 * and an audio.pcm file under the recording directory, and hands that file to the control panel.
 * It then fills the text box and wires the scroll, button and toolbar handlers. Every read of note
 * looks the note up again by noteId. saveNote copies the text, the panel's counter and the current
 * time into the note and posts a NoteUpdate on EventBus; it runs on every onStop and again in
 * onDestroy, and both the system back and the toolbar up paths go through navigateBack.
 */
package tw.welvivel.Yating.Transcriber.fragment.transcript.legacy

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.ui2.LifecycleLoggingFragment
import com.google.android.material.button.MaterialButton
import com.hanks.lineheightedittext.LineHeightEditText
import org.greenrobot.eventbus.EventBus
import app.handlers.RecordingDialogClickListener
import legacytranscript.LegacyTranscriptFragmentArgs
import legacytranscript.NoteScrollListener
import com.orhanobut.logger.Logger
import app.notes2.DialogActionListener
import app.notes2.NoteUpdate
import app.notes.Note
import java.io.File
import tw.welvivel.Yating.Transcriber.ControlPanel
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.audio.AutoSeekBar
import tw.welvivel.Yating.Transcriber.utils.Utils
import app.ui.ClickHandler

class LegacyTranscriptFragment : LifecycleLoggingFragment() {

    // Navigation arguments carrying the id of the note to show
    val args by navArgs<LegacyTranscriptFragmentArgs>()
    /**
     * Set from the navigation arguments in onViewCreated; until then it is 0, so note asks the
     * model for id 0 or falls back to an empty Note.
     */
    var noteId = 0
    /**
     * Looks the note up again on every read. With no note model or no matching id it returns a new
     * empty Note, so changes made to that instance are kept nowhere.
     */
    val note get() = Utils.legacyNoteViewModel?.findNoteById(noteId) ?: Note()

    /**
     * Each view is found on first use through requireView(), so reading it before onCreateView has
     * returned a view throws.
     * onViewCreated starts them anew for each view.
     */
    var noteTextLazy = lazy { requireView().findViewById<LineHeightEditText>(R.id.text_note) }
    val noteText: LineHeightEditText get() = noteTextLazy.value

    var controlPanelLazy = lazy { requireView().findViewById<ControlPanel>(R.id.control_panel) }
    val controlPanel: ControlPanel get() = controlPanelLazy.value

    var scrollViewLazy = lazy { requireView().findViewById<ScrollView>(R.id.scroll_view_note) }
    val scrollView: ScrollView get() = scrollViewLazy.value

    var goBottomButtonLazy = lazy { requireView().findViewById<MaterialButton>(R.id.btn_go_bottom) }
    @JvmField var keepBottom = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Bound to this fragment's lifecycle and enabled from the start, so system back is taken
        // over and goes through navigateBack, which stops playback, instead of the default pop.
        requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            Log.w("NAV", "onBackPressedDispatcher")
            navigateBack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A view made again while this fragment lives on (back from the back stack) has views of
        // its own; the previous view's stay until here, so the saves after onDestroyView read them.
        noteTextLazy = lazy { requireView().findViewById<LineHeightEditText>(R.id.text_note) }
        controlPanelLazy = lazy { requireView().findViewById<ControlPanel>(R.id.control_panel) }
        scrollViewLazy = lazy { requireView().findViewById<ScrollView>(R.id.scroll_view_note) }
        goBottomButtonLazy = lazy { requireView().findViewById<MaterialButton>(R.id.btn_go_bottom) }
        noteId = args.noteId
        // Without the recording directory no per-note folder is made and the panel gets no file; a
        // toast tells the user instead.
        val folder = Utils.getRecordingDirectory()
        if (folder.exists()) {
            val note = note
            var audioFile = File(note.rawAudioFilePath)
            try {
                // An empty or missing stored folder is replaced by one named after the note id
                // inside the recording directory, e.g. id 7 gives <recording dir>/7 with audio.pcm
                // inside.
                var outputDirectory =
                    if (note.noteFolderPath.isEmpty()) null else File(note.noteFolderPath)
                if (outputDirectory == null || !outputDirectory.exists()) {
                    outputDirectory = File(folder, note.id.toString())
                    if (!outputDirectory.exists()) {
                        outputDirectory.mkdirs()
                    }
                }
                note.setNoteFolderPath(outputDirectory.canonicalPath)
                audioFile = File(outputDirectory, "audio.pcm")
                if (!audioFile.exists()) {
                    audioFile.createNewFile()
                }
                note.setRawAudioFilePath(audioFile.canonicalPath)
            } catch (e: Exception) {
                Logger.e(
                    "Canonical path exception " + e.cause + " - " + e.message
                )
            }

            // The panel only gets a file that exists on disk, either the new audio.pcm or the
            // earlier path left after a failure.
            if (audioFile.exists()) {
                Logger.d(
                    "Folder path " + note.noteFolderPath + " Audio path " + note.rawAudioFilePath
                )
                // ControlPanel
                controlPanel.setFile(audioFile)
            }
        } else {

            Toast.makeText(
                requireContext(),
                getString(R.string.can_not_create_audio_file),
                Toast.LENGTH_SHORT
            ).show()
        }

        //Set text
        val note = note
        // append adds after whatever the box already holds in this newly created view.
        noteText.append(note.content)

        scrollView.isSmoothScrollingEnabled = false

        // Always called with true here; the same method with false also hides the soft keyboard.
        setNoteEditable(true)

        scrollView.setOnScrollChangeListener(NoteScrollListener(this))

        goBottomButtonLazy.value.setOnClickListener(ClickHandler(this))

        // Tapping the toolbar opens a rename dialog prefilled with the current title; the confirm
        // listener gets the EditText and this fragment.
        mainActivity.setToolbarClickListener {
            val note: Note = this.note
            val builder = AlertDialog.Builder(
                requireContext()
            )
            val input = EditText(requireContext())
            input.append(note.title)
            builder.setTitle(getString(R.string.change_note_name))
            builder.setView(input)
            builder.setPositiveButton(
                getString(R.string.confirm),
                DialogActionListener(input, this)
            )
            builder.setNegativeButton(
                getString(R.string.cancel),
                RecordingDialogClickListener.dismissTranscriptListener
            )
            builder.show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_transcript_legacy, container,
            false /* attachToRoot */
        )
    }

    override fun onDestroy() {
        saveNote()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Cleared with the view so the activity no longer holds the lambda made in onViewCreated,
        // which reads this fragment's note.
        mainActivity.setToolbarClickListener(null)
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Check if user clicked the toolbar's up button
        if (item.itemId == android.R.id.home) {
            navigateBack()
            return true
        }
        return false
    }

    /**
     * Saving here posts edits whenever the screen leaves the foreground, not only when the
     * fragment is destroyed.
     */
    override fun onStop() {
        super.onStop()
        saveNote()
    }

    fun navigateBack() {
        // Resets the seek bar to 0 before leaving so it does not keep the old position.
        controlPanel.stopPlayback()
        controlPanel.findViewById<AutoSeekBar>(R.id.audioSeekBar).progress = 0
        findNavController().navigateUp()
    }

    fun saveNote() {
        // Posts a NoteUpdate on every call, changed or not; lastModifiedTime becomes the
        // wall-clock milliseconds at the moment of saving.
        val note = note
        note.setContent(noteText.text.toString())
        note.duration = controlPanel.counter
        note.lastModifiedTime = System.currentTimeMillis()
        EventBus.getDefault().post(NoteUpdate(note))
    }

    fun setNoteEditable(editable: Boolean) {
        if (!editable) {
            // hide the soft keyboard
            val activity = requireActivity()
            // Hiding needs a window token, taken from the activity's content view; if that view is
            // missing the keyboard is left as it is.
            val rootView = activity.findViewById<View>(android.R.id.content)
            if (rootView != null) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(rootView.windowToken, 0)
            }
        }
        noteText.isFocusableInTouchMode = editable
        // Focus is dropped in both cases; with editable false the box also can no longer take
        // focus from touch.
        noteText.clearFocus()
        noteText.isEnabled = editable
    }
}
