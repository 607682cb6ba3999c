/*
 * Shows the legacy note list in a RecyclerView backed by NoteViewModel, and handles EventBus
 * events on the main thread: migration progress drives a single reusable progress dialog, note
 * actions open the editor, toggle importance, offer sharing or confirm deletion, and note updates
 * are saved through the view model. The view model is also published to Utils.legacyNoteViewModel
 * while the fragment lives. Migration events are expected in the order Start, then any number of
 * Processing, then Stop or Canceled. shareAudio is the exit point for sending an audio file to
 * other apps.
 */
package tw.welvivel.Yating.Transcriber.fragment.list.legacy

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import tw.welvivel.Yating.Transcriber.Migration.MigrationEvent
import app.handlers.DialogClickListener
import app.handlers.StopOrDismissClickListener
import app.handlers.RecordingDialogClickListener
import com.orhanobut.logger.Logger
import app.notes2.DialogActionListener
import app.notes2.NoteAction
import app.notes2.NoteListAdapter
import app.notes2.NoteListObserver
import app.notes2.NoteUpdate
import app.notes.Note
import app.notes.NoteViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import transcriptlist.DeleteConfirmListener
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.Migration.MigrationEventType
import tw.welvivel.Yating.Transcriber.types.TrackingEvent
import tw.welvivel.Yating.Transcriber.utils.Utils
import com.amplitude.api.Amplitude
import app.ui2.LifecycleLoggingFragment
import java.io.File

/**
 * Legacy notes list. It listens on EventBus from onCreate until onDestroy, and those handlers use
 * mNoteViewModel, which is first set in onActivityCreated.
 */
class LegacyListFragment : LifecycleLoggingFragment() {
    /**
     * Public so callbacks such as UpdateShareAudioFileNameCallback can reach it; reading it before
     * onActivityCreated throws UninitializedPropertyAccessException.
     */
    lateinit var mNoteViewModel: NoteViewModel
    /**
     * Non-null only between a migration Start event and the following Stop or Canceled; Processing
     * events update it only while it exists.
     */
    private var progressDialog: AlertDialog? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // recycler_view
        val view: View? = this.view
        val recyclerView = view?.findViewById<RecyclerView>(R.id.note_list) as RecyclerView
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false))
        recyclerView.setAdapter(NoteListAdapter())
        // Scoped to this fragment's ViewModelStore, so the same instance outlives a configuration
        // change, which is why onDestroy keeps the database open in that case.
        mNoteViewModel = ViewModelProvider(this)[NoteViewModel::class.java]
        // Two LiveData sources feed the list through separate observers that differ by their
        // second argument; observing with viewLifecycleOwner detaches them when the view is
        // destroyed.
        mNoteViewModel.appInfoLiveData.observe(viewLifecycleOwner, NoteListObserver(this, 0))
        mNoteViewModel.notesLiveData.observe(viewLifecycleOwner, NoteListObserver(this, 1))
        //  set NoteViewModel as legacyNoteViewModel of the singleton Utils
        Utils.legacyNoteViewModel = mNoteViewModel
    }

    override fun onDestroy() {
        super.onDestroy()
        // unset NoteViewModel from the singleton
        Utils.legacyNoteViewModel = null
        // release database
        // (a fragment destroyed before its view was ever made has no view model, nor database)
        if (::mNoteViewModel.isInitialized) {
            val db = mNoteViewModel.repository.database
            // Close only an open database, and not while the view model lives on through a configuration change.
            if (db.isOpen && !requireActivity().isChangingConfigurations) {
                db.close()
            }
        }

        // Pairs with the register call in onCreate, so events stop only after cleanup has run.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMigration(migration: MigrationEvent) {
        Logger.d("Migration $migration")
        when (migration.type) {
            MigrationEventType.Start -> {
                // A repeated Start closes the earlier dialog first, so only one progress dialog is
                // ever held.
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                progressDialog = AlertDialog.Builder(requireContext())
                    .setView(layoutInflater.inflate(R.layout.dialog_progressbar, null))
                    .create()
                // Not cancelable, so only a Stop or Canceled event can close it while migration
                // runs.
                progressDialog?.setCancelable(false)
                progressDialog?.show()

                // If the inflated layout has no title view, the handler returns and the title
                // stays unset.
                val title = progressDialog?.findViewById<TextView>(R.id.progress_title) ?: return
                title.text = getString(R.string.migrate_data)
            }
            MigrationEventType.Processing -> {
                // For percentage 42, the bar progress becomes 42 and the label becomes
                // str_default_percent with "{0}" replaced by "42".
                progressDialog?.findViewById<ProgressBar>(R.id.progress_progressbar)?.progress = migration.percentage
                val desc = progressDialog?.findViewById<TextView>(R.id.progress_num) ?: return
                desc.text = getString(R.string.str_default_percent).replace("{0}", migration.percentage.toString())
            }
            // Both outcomes close the dialog; only Canceled then shows a retry prompt whose
            // positive button gets this fragment.
            MigrationEventType.Stop, MigrationEventType.Canceled -> {
                if (progressDialog != null){
                    progressDialog!!.dismiss()
                    progressDialog = null
                }

                if (migration.type == MigrationEventType.Canceled) {
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setMessage("檔案升級失敗")
                    builder.setPositiveButton(R.string.retry, DialogClickListener(this))
                    builder.setNegativeButton(R.string.cancel, StopOrDismissClickListener.DISMISS_ON_CLICK)
                    builder.show()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun noteAction(action: NoteAction) {
        // Actions for ids the view model does not know are ignored.
        val note = mNoteViewModel.findNoteById(action.id) ?: return

        when (action.type) {
            NoteActionType.edit -> {
                // The editor receives the note id and title as navigation arguments.
                NavHostFragment.findNavController(this).navigate(
                    R.id.action_nav_list_legacy_to_legacyTranscriptFragment,
                    Bundle().apply {
                        putInt("noteId", note.id)
                        putString("title", note.title)
                    })
            }
            NoteActionType.important -> {
                // The flag is flipped on the held note object and then written back, so the list
                // update comes through the observed LiveData.
                note.blImportant = !note.blImportant
                mNoteViewModel.updateNote(note)
            }
            NoteActionType.share -> {
                val builder = AlertDialog.Builder(requireContext())
                // The order of these options fixes the item index that DialogActionListener
                // receives: audio first, text second.
                val options = arrayOf(getString(R.string.audio_file), getString(R.string.text_file))
                builder.setTitle(getString(R.string.select_desire_file))
                builder.setItems(options, DialogActionListener(this, note))
                builder.show()
            }
            NoteActionType.delete -> {
                val builder = AlertDialog.Builder(requireContext())
                // The "{0}" placeholder in the warning text is replaced with the note title.
                builder.setMessage(getString(R.string.delete_warning).replace("{0}", note.title))
                builder.setPositiveButton(getString(R.string.confirm),
                    DeleteConfirmListener(note, this))
                builder.setNegativeButton(getString(R.string.cancel), RecordingDialogClickListener.dismissListListener)
                builder.show()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun noteUpdate(update: NoteUpdate) {
        val note: Note = update.note
        // The note is saved exactly as carried by the event, with no lookup by id.
        mNoteViewModel.updateNote(note)
    }

    /**
     * Called by StartCompressionCallback once compression has succeeded.
     */
    fun shareAudio(file: File) {
        Logger.i("showShareAudioActivity file.path: " + file.path)
        try {
            // getUriForFile throws IllegalArgumentException, a RuntimeException, when the file
            // lies outside the provider's configured paths; the catch below handles that.
            val uri = FileProvider.getUriForFile(requireContext(), "tw.welvivel.Yating.Transcriber.fileprovider", file)

            // send out share audio Intent
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            sendIntent.type = "audio/mp4a-latm"
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)))
        } catch (ex: RuntimeException) {
            // The error class name and message are sent as the failure event, then the user sees a
            // toast.
            val event: TrackingEvent = TrackingEvent.Legacy.OnExportFailed(
                TrackingEvent.ErrorMessage(
                    ex.javaClass.toString(),
                ex.toString()))
            // report the failure to the analytics client
            Amplitude.getInstance().logEvent(event.eventType, event.eventProperties)
            Toast.makeText(requireContext(), getString(R.string.unable_to_share), Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, before the view and view model exist, means an event delivered between
        // onCreate and onActivityCreated reaches handlers while mNoteViewModel is unset.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_list_legacy,
            container,
            false
        )
    }
}
