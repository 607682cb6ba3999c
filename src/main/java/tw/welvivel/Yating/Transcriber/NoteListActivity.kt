/*
 * Shows the note list and handles every action on it: creating, opening, deleting, starring and
 * sharing notes, data migration, and transcribing an audio file the user picks. Note data comes
 * from NoteViewModel LiveData, and the list adapter and other screens talk back through EventBus
 * events that the @Subscribe methods receive on the main thread. An external file goes through a
 * fixed sequence: the picker result reaches transcribeExternalFile, which checks the file, starts
 * AsrService and sets mblTranscribeExternalFile; Service_Started triggers Asr_Start; results and
 * progress fill mTmpNote and the progress dialog; Asr_Stopped calls transcribeExternalFileDone,
 * which saves the note. mTmpNote, mTmpFolder, mTranscribeDialog and the two transcription flags
 * are shared across these steps, and each ASR handler ignores events while
 * mblTranscribeExternalFile is false.
 */
package tw.welvivel.Yating.Transcriber

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.github.javiersantos.appupdater.AppUpdater
import com.github.javiersantos.appupdater.enums.Display
import com.github.javiersantos.appupdater.enums.UpdateFrom
import com.orhanobut.logger.Logger

import java.io.File

import kotlin.math.max
import kotlin.math.min

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tw.welvivel.Yating.Controller.Asr.FileGetterState
import tw.welvivel.Yating.Controller.Asr.YatingAsrCommand
import tw.welvivel.Yating.Controller.Asr.YatingAsrDefine
import tw.welvivel.Yating.Controller.Asr.YatingAsrResult
import tw.welvivel.Yating.Controller.Asr.YatingAsrState
import tw.welvivel.Yating.Transcriber.Audio.AudioConfig
import app.notes.AppInfo
import tw.welvivel.Yating.Transcriber.Database.ExternalFileInfo
import app.notes.Note
import tw.welvivel.Yating.Transcriber.Database.NoteViewModel
import tw.welvivel.Yating.Transcriber.Database.NoteViewModelUtils
import tw.welvivel.Yating.Transcriber.InternalDebug.InternalDebugActivity
import tw.welvivel.Yating.Transcriber.Migration.MigrationEvent
import tw.welvivel.Yating.Transcriber.Migration.MigrationEventType
import tw.welvivel.Yating.Transcriber.Migration.MigrationUtils
import tw.welvivel.Yating.Transcriber.Service.AsrService
import tw.welvivel.Yating.Transcriber.Survey.UserSurvey
import tw.welvivel.Yating.Transcriber.Utils.FileUtils
import tw.welvivel.Yating.Transcriber.Utils.FirebaseUtils
import tw.welvivel.Yating.Transcriber.Utils.StarRate
import tw.welvivel.Yating.Transcriber.Utils.Utils
import tw.welvivel.Yating.Transcriber.fragment.list.legacy.NoteActionType
import app.notes2.NoteAction
import app.notes2.NoteListAdapter
import app.notes2.NoteUpdate

class NoteListActivity : AppCompatActivity() {
    private lateinit var mAppUpdater: AppUpdater
    /**
     * Progress dialog that lives from a migration Start event until a Stop or Canceled event; null
     * when no migration is showing.
     */
    private var mMigrationDialog : AlertDialog? = null
    internal lateinit var mNoteViewModel: NoteViewModel
    /**
     * Id of a note just passed to createNote, paired with the action to run once the LiveData list
     * contains that id; set back to null after the action runs.
     */
    internal var mWaitCreateTask: Pair<Int, () -> Unit>? = null
    /**
     * True from the start of an external file transcription until Asr_Stopped; while false, the
     * ASR and file-getter handlers return at once.
     */
    private var mblTranscribeExternalFile: Boolean = false
    /**
     * Request code for the audio picker started in showSelectFileDialog and matched in
     * onActivityResult.
     */
    private val FILE_DLG_REQUEST_CODE = 19387
    /**
     * Staging folder for the raw audio the service writes during an external transcription; it is
     * wiped at each start and renamed into the note folder when the transcription finishes.
     */
    private val mTmpFolder = File(Utils.getExternalStorageDir(), "tmp/")
    /**
     * Note that collects the transcript during an external transcription; it reaches the database
     * only in transcribeExternalFileDone and is replaced by an empty Note afterwards.
     */
    private var mTmpNote : Note = Note()
    /**
     * Transcription progress dialog; any earlier one is dismissed before a new one is shown.
     */
    private var mTranscribeDialog : AlertDialog? = null
    /**
     * Set when the user cancels or the file cannot be opened; transcribeExternalFileDone then
     * throws the result away instead of saving it.
     */
    private var mblTranscribeExternalFileCanceled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_list)

        Utils.enableToolbarBackKey(this, findViewById<Toolbar>(R.id.toolbar_list), false)
        // setUiAndListener must run before setViewModel, because the allNote observer casts the
        // RecyclerView's adapter to NoteListAdapter and needs it installed.
        setUiAndListener()
        setViewModel()

        mAppUpdater = AppUpdater(this)
                .setDisplay(Display.SNACKBAR)
                .setContentOnUpdateAvailable("發現更新!!")
                .setContentOnUpdateNotAvailable("沒發現更新")
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .showEvery(30)
        mAppUpdater.start()

        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        getWindow().statusBarColor = Utils.getColor(this, R.color.colorBackground)
        showUserSurvey()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared reference published in setViewModel so nothing else reaches the view
        // model after it is closed.
        Utils.noteModel = null
        mNoteViewModel.close()
        mAppUpdater.stop()

        EventBus.getDefault().unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)

        val internalDebugOption = menu.findItem(R.id.internal_debug_option)
        // The debug entry is always hidden, whatever build runs.
        internalDebugOption.isVisible = false

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.internal_debug_option -> startActivity(Intent(this, InternalDebugActivity::class.java))
            R.id.select_file_option -> showSelectFileDialog()
            R.id.about_option -> startActivity(Intent(this, AboutActivity::class.java))
            R.id.user_manual_option -> startActivity(Intent(this, ManualActivity::class.java))
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only content URIs from the picker start a transcription; any other result falls through
        // to the superclass.
        if (FILE_DLG_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            if(null != data && null != data.data) {
                val uri = data.data
                if (null != uri && FileUtils.isContentUri(uri)) {
                    transcribeExternalFile(uri)
                    return
                }
            }
        } else if(NoteListActivity.NOTE_EDITOR_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            // Uses -1 as the id when the editor result carries no note id.
            val noteId = data?.getIntExtra(NoteListActivity.NOTE_ID, -1) ?: -1
            showStarRateDialog(noteId)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setViewModel() {
        mNoteViewModel = ViewModelProviders.of(this).get(NoteViewModel::class.java)

        // When no AppInfo row exists yet, an empty AppInfo is passed, so checkMigration always
        // receives a value.
        mNoteViewModel.version.observe(this, Observer{version->
            MigrationUtils.checkMigration(this,
                    if(version.isEmpty()) AppInfo() else version[0]
            )
        })

        mNoteViewModel.allNote.observe(this, Observer{note_list->
            val emptyHintView = findViewById<CardView>(R.id.empty_style)
            // The hint card shows only when the list is empty and is hidden otherwise.
            emptyHintView.visibility = if(note_list.isEmpty()) View.VISIBLE else View.GONE

            // Once the newly created note shows up in the list, scroll to it and run the pending task.
            mWaitCreateTask?.let { pair ->
                Logger.e("Wait create task: $pair")
                // The pending task runs only once the new note's id appears in the emitted list;
                // until then the pair stays set for a later emission.
                note_list.firstOrNull {it.id == pair.first}?.let {
                    // Posting defers the scroll and the editor launch until after this observer
                    // returns and the adapter has received the new list below.
                    Handler().post {
                        Logger.e("Wait create task blDone~~~")
                        findViewById<RecyclerView>(R.id.note_list).scrollToPosition(note_list.indexOf(it))
                        pair.second()
                        mWaitCreateTask = null
                    }
                }
            }


            val adapter = findViewById<RecyclerView>(R.id.note_list).adapter as NoteListAdapter
            adapter.apply {
                // The whole list is replaced and redrawn on each emission, with no item-level
                // diffing.
                notes = note_list
                notifyDataSetChanged()
            }

            // Marks the star-rate threshold as met once there are 10 or more notes, for example 9
            // notes gives false and 10 gives true.
            Utils.setMeetStarRateThreshold(this, 10 <= note_list.size)
        })

        // Publishes the view model through Utils for other code; onDestroy clears it.
        Utils.noteModel = mNoteViewModel
    }

    private fun setUiAndListener() {
        findViewById<RecyclerView>(R.id.note_list).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@NoteListActivity)

            adapter = NoteListAdapter()
        }

        // Creating a note is done in two stages: the note is stored now, and the editor opens only
        // when the observer sees it in the list, marked as a new note.
        findViewById<ImageView>(R.id.add_note).setOnClickListener {
            FirebaseUtils.logCreate(this)
            val defaultNote = NoteViewModelUtils.getDefaultNote(getString(R.string.note_book), mNoteViewModel.allNote.value)
            mNoteViewModel.createNote(defaultNote)
            // The !! requires the default note to carry an id before it is stored, since the
            // observer matches on that id.
            mWaitCreateTask = Pair<Int, () -> Unit>(defaultNote.id!!, {
                val intent = Intent(this, NoteEditorActivity::class.java)
                intent.putExtra(NoteEditorActivity.IntentEnum.note_id.name, defaultNote.id)
                intent.putExtra(NoteEditorActivity.IntentEnum.is_new_note.name, true)
                startActivityForResult(intent, NoteListActivity.NOTE_EDITOR_REQUEST_CODE)
            })
        }

        findViewById<CardView>(R.id.empty_style).setOnClickListener {
            // Tapping the empty-list card does the same as the add button.
            findViewById<ImageView>(R.id.add_note).performClick()
        }

    }

    private fun goToNoteEditActivity(note: Note) {
        val intent = Intent(this, NoteEditorActivity::class.java)
        intent.putExtra(NoteEditorActivity.IntentEnum.note_id.name, note.id)
        startActivityForResult(intent, NoteListActivity.NOTE_EDITOR_REQUEST_CODE)
    }

    private fun showDeleteAlertDialog(note: Note) {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.delete_warning).replace("{0}", note.title))
                .setPositiveButton(getString(R.string.confirm)) { _, _ ->
                    Utils.deleteRecursive(File(note.noteFolderPath))
                    mNoteViewModel.deleteNote(note)
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }.show()
    }

    private fun showShareTextActivity(note: Note) {
        FirebaseUtils.logShareText(this)
        val shareIntent = Intent().apply {
            // The shared text holds the title, the duration, the creation date, a blank line and
            // then the transcript.
            putExtra(Intent.EXTRA_TEXT, "${note.title}\n" +
                    "${getString(R.string.duration)}: ${Utils.getTimeString(note.duration)}\n" +
                    "${Utils.getDateString(note.createTime)}\n" +
                    "\n" +
                    note.content)

            action = Intent.ACTION_SEND
            type = "text/plain"
        }

        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.unable_to_share), Toast.LENGTH_LONG).show()
        }
    }

    private fun showShareAudioActivity(file: File) {
        Logger.d("showShareAudioActivity file.path: ${file.path}")
        FirebaseUtils.logShareAudio(this)
        // The authority string must match the FileProvider declared by the app, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(this, "tw.welvivel.Yating.Transcriber.provider", file)
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, uri)
            type = "audio/mp4a-latm"
        }

        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.unable_to_share), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * An encoded m4a that is newer than the raw audio is reused and only renamed to the title;
     * otherwise it is deleted and the raw audio is encoded again with a progress dialog. Sharing
     * starts only once a finished file exists.
     */
    private fun startCompression(note: Note) {
        val rawAudio = File(note.rawAudioFilePath)
        val mp4 = File(note.sharedAudioFilePath)
        if (!rawAudio.exists()) {
            Toast.makeText(this, getString(R.string.no_raw_audio_file), Toast.LENGTH_LONG).show()
            return
        }

        val noteId = note.id!!
        // Reads the note again by id and stores the canonical path of the shared file on that row.
        val updateShareAudioFileName: (Int, File)->Unit = {id, file->
            mNoteViewModel.getNoteById(id)?.also {
                note->
                note.sharedAudioFilePath = file.canonicalPath
                mNoteViewModel.updateNote(note)
                Logger.i("sharedAudioFilePath = ${file.canonicalPath}")
            }
        }

        if (mp4.exists()) {
            Logger.i("last modified time : ${mp4.lastModified()} vs ${rawAudio.lastModified()}")
            // For example, an m4a last changed at time 2000 and raw audio at 1500 means the m4a
            // still matches the recording and is reused; equal times cause a new encode.
            if (mp4.lastModified() > rawAudio.lastModified()) {
                // Everything before the first dot is replaced, so with the title Meeting, old.m4a
                // becomes Meeting.m4a; a name with no dot is left unchanged.
                val newName = mp4.name.replaceBefore(".", note.title)
                val parent = mp4.parent
                val reNameMp4 = File(parent, newName)
                mp4.renameTo(reNameMp4)

                updateShareAudioFileName(noteId, reNameMp4)

                // file exist and return share audio activity
                showShareAudioActivity(reNameMp4)
                return
            } else {
                Logger.i("Delete old share audio file ${mp4.canonicalPath}")
                mp4.delete()
            }
        }

        // The new file is named after the note title and placed in the note's folder.
        val newFile = File(note.noteFolderPath, "${note.title}.m4a")
        val dialogView: View = layoutInflater.inflate(R.layout.dialog_progressbar, null)
        val progressDlg = AlertDialog.Builder(this).setView(dialogView).create()

        val mp4Converter = Mp4Converter(rawAudio, newFile)
        // Each progress callback sets the bar and the text, for example 42 becomes 42%.
        mp4Converter.setUIUpdater { percent ->
            progressDlg.findViewById<ProgressBar>(R.id.progress_progressbar)!!.progress = percent
            progressDlg.findViewById<TextView>(R.id.progress_num)!!.text =
                    String.format("%d%%", percent)
        }
        // The path is saved and sharing starts only on success; the dialog is closed in every
        // case.
        mp4Converter.setFinishCallback { audioFile, blSuccess ->
            if (blSuccess) {
                updateShareAudioFileName(noteId, audioFile!!)
                showShareAudioActivity(audioFile)
            }
            progressDlg.dismiss()
        }
        // Dismissing the dialog by back or outside touch asks the converter to stop.
        progressDlg.setOnCancelListener {
            mp4Converter.cancel(false)
        }

        // The dialog is shown before its views are looked up, because the !! lookups here and in
        // the progress callback need the inflated content.
        progressDlg.show()
        progressDlg.findViewById<TextView>(R.id.progress_title)!!.text = getString(R.string.compressing_audio)
        mp4Converter.execute()
    }

    private fun showSelectShareTypeDialog(note: Note) {
        val builder = AlertDialog.Builder(this)
        // The item order matters: index 0 is audio and index 1 is text, matching the when below.
        val items = listOf<String>(
                getString(R.string.audio_file), // 0
                getString(R.string.text_file) // 1
        ).toTypedArray<CharSequence>()


        builder.setTitle(getString(R.string.select_desire_file))
        builder.setItems(items) { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
            when(which) {
                0 -> {// audio file
                    startCompression(note)
                }
                1 ->  {// text file
                    showShareTextActivity(note)
                }
            }
        }

        builder.show()
    }

    /**
     * Picks one of three messages from the remaining quota of 3 external files: with 0 files used
     * the full introduction is shown, with 1 or 2 used the remaining count (2 or 1), and with 3
     * used the no-quota message. The picker button appears only while quota remains.
     */
    private fun showSelectFileDialog() {
        val quota = 3
        val durationRestriction = 30
        val remainingTimes = quota - mNoteViewModel.externalFileCount
        val message = when {
            quota == remainingTimes -> {
                getString(R.string.select_file_dlg_message)
                        .replace("{0}", durationRestriction.toString())
                        .replace("{1}", quota.toString())
                        .replace("{2}", durationRestriction.toString())
            }
            0 != remainingTimes -> {
                getString(R.string.select_file_remain_dlg_message)
                        .replace("{0}", remainingTimes.toString())
            }
            else -> {
                getString(R.string.select_file_not_quota)
                        .replace("{0}", durationRestriction.toString())
                        .replace("{1}", quota.toString())
            }
        }


        val builder = AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_file_dlg_title))
                .setMessage(message)

        if (0 < remainingTimes) {
            builder.setPositiveButton(getString(R.string.select_file)) { dialog, which ->

                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("audio/*")

                startActivityForResult(intent, FILE_DLG_REQUEST_CODE)
            }

            builder.setNegativeButton(getString(R.string.cancel))
            { dialog, which->
                dialog.dismiss()
            }
        } else {
            builder.setPositiveButton(getString(R.string.close))
            { dialog, which->
                dialog.dismiss()
            }
        }

        builder.show()

    }

    /**
     * Checks the picked file before starting anything: the path must resolve, the metadata must be
     * readable, and the duration must be between 1 and 1800 seconds. It then shows a progress
     * dialog, prepares the staging folder and mTmpNote, and starts AsrService.
     */
    private fun transcribeExternalFile(uri: Uri) {
        val path = FileUtils.getFilePathByUri(this, uri)
        Logger.i("Uri: $uri")
        if(null == path || 0 >= path.length) {
            Logger.e("Can not get path $uri")
            Toast.makeText(this, this@NoteListActivity.getString(R.string.check_file_is_audio), Toast.LENGTH_LONG).show()
            return
        }
        Logger.i("Real path $path")
        mTranscribeDialog?.dismiss()
        
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(getApplicationContext(), uri)
        } catch (e: Exception) {
            Logger.e("Uri is invalid $uri, ${e.cause} ${e.message}")
            Toast.makeText(this, this@NoteListActivity.getString(R.string.check_file_is_audio), Toast.LENGTH_LONG).show()
            retriever.release()
            return
        }

        // The metadata value is in milliseconds and is turned into whole seconds, for example
        // 95400 becomes 95.
        // A file with no duration entry counts as 0, so it gets the not-audio message.
        val duration = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L) / 1000
        retriever.release()
        // Limits are in seconds: 0 is rejected as not audio, 1800 (30 minutes) is accepted, and
        // 1801 is rejected with the 30-minute message.
        if(0 >= duration) {
            Toast.makeText(this, this@NoteListActivity.getString(R.string.not_audio_file_duration), Toast.LENGTH_LONG).show()
            return
        } else if(1800 < duration) {
            Toast.makeText(this, this@NoteListActivity.getString(R.string.exceed_max_audio_duration)
                    .replace("{0}", "30").replace("{1}", Utils.getTimeString(duration)),
                    Toast.LENGTH_LONG).show()
            return
        }

        val dialogView: View = layoutInflater.inflate(R.layout.dialog_progressbar, null)
        val builder = AlertDialog.Builder(this).setView(dialogView)
        builder.setNegativeButton(R.string.cancel, null)
        // The dialog cannot be closed by back or outside touch, so cancelling goes through the
        // button below.
        builder.setCancelable(false)
        mTranscribeDialog = builder.show()
        mTranscribeDialog?.apply {
            findViewById<TextView>(R.id.progress_title)!!.text = this@NoteListActivity.getString(R.string.transcribe_external_file)
            findViewById<TextView>(R.id.progress_num)!!.text = this@NoteListActivity.getString(R.string.str_default_percent).replace("{0}", "0")
            // Replacing the button's listener after show stops the click from dismissing the
            // dialog, so it stays up showing the canceling state until the service reports it has
            // stopped.
            getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {_->
                transcribeExternalFileCanceled(true)
            }
        }

        // The staging folder is emptied and created again, so audio left from an earlier run is
        // not mixed into this one.
        if(mTmpFolder.exists()) {
            Utils.deleteRecursive(mTmpFolder)
        }
        mTmpFolder.mkdirs()

        // The title is the file name without its extension, for example talk.mp3 gives talk.
        File(path!!).also{path_file->
            mTmpNote = NoteViewModelUtils.getDefaultNote(
                    path_file.name.replace("."+path_file.extension, ""),
                    mNoteViewModel.allNote.value,
                    false)
        }
        mTmpNote!!.apply {
            blFromFile = true
            this.duration = duration
        }

        Intent(this, AsrService::class.java).also { intent ->
            Utils.setDefaultServiceIntent(this, intent, mTmpNote!!)
            intent.putExtra("yating_asr_external_audio_file_path", path)
            // The service reads the picked file from the first extra and writes raw audio into the
            // staging folder from the second.
            intent.putExtra("yating_asr_raw_audio_file_path", "${mTmpFolder.canonicalPath}/${AudioConfig.audioFileName}")
            // startService only queues the start on the main thread, so the flags set below are in
            // place before the service's callbacks run.
            startService(intent)
        }

        mblTranscribeExternalFile = true
        mblTranscribeExternalFileCanceled = false
    }

    /**
     * Marks the run as canceled and puts the dialog in a canceling state with its button disabled,
     * so cancel cannot be pressed again. Asr_Stop is posted only when the user pressed cancel; the
     * unreadable-file path passes false and posts nothing.
     */
    private fun transcribeExternalFileCanceled(blTriggerCmd:Boolean) {
        mblTranscribeExternalFileCanceled = true

        mTranscribeDialog?.apply {
            findViewById<TextView>(R.id.progress_title)!!.text = this@NoteListActivity.getString(R.string.transcribe_external_file)
            findViewById<TextView>(R.id.progress_num)!!.text = this@NoteListActivity.getString(R.string.canceling)
            getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled = false
        }

        if(blTriggerCmd) {
            EventBus.getDefault().post(YatingAsrCommand(YatingAsrDefine.COMMAND.Asr_Stop, true))
        }
    }

    /**
     * Runs on Asr_Stopped. A canceled run only closes the dialog and deletes the staging folder.
     * Otherwise it stores mTmpNote, moves the staging folder into a folder named by the note id,
     * posts a completion notification and records one more use of the external file quota.
     */
    private fun transcribeExternalFileDone() {
        Logger.i("transcribeExternalFileDone, canceled: $mblTranscribeExternalFileCanceled")
        mblTranscribeExternalFile = false
        val dlgDismissFunc = {
            mTranscribeDialog?.dismiss()
            mTranscribeDialog = null
            mTmpNote = Note()
        }
        if(mblTranscribeExternalFileCanceled) {
            dlgDismissFunc()
            Utils.deleteRecursive(mTmpFolder)
            return
        }

        // The note is stored first and its folder paths are filled in afterwards, using its id.
        mNoteViewModel.createNote(mTmpNote!!)

        // The note folder is named after the note id, inside the app's external storage folder.
        val noteFolder = File(Utils.getExternalStorageDir(), mTmpNote!!.id.toString())
        var blRenamed = false
        try {
            if(!noteFolder.exists()) {
                noteFolder.mkdirs()
            }
            // The tmp folder holding the raw audio becomes the note folder; the paths are saved to
            // the database only if the rename succeeded.
            blRenamed = mTmpFolder.renameTo(noteFolder)
            mTmpNote!!.noteFolderPath = noteFolder.canonicalPath
            mTmpNote!!.rawAudioFilePath = "${noteFolder.canonicalPath}/${AudioConfig.audioFileName}"
        } catch (e: Exception) {
            Logger.e("Canonical path exception ${e.cause} - ${e.message}")
        }

        if(blRenamed) {
            mNoteViewModel.updateNote(mTmpNote!!)
        } else {
            Logger.e("Rename folder failed ${mTmpFolder.canonicalPath} -> ${noteFolder.canonicalPath}")
        }


        dlgDismissFunc()

        // Tapping the notification reopens this list screen.
        val pendingIntent: PendingIntent =
                PendingIntent.getActivity(this, 0, Intent(this, NoteListActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, App.TRANSCRIBE_EXTERNAL_FILE_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_edit)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_external_file_done_content))
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)

        with(getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
            // notificationId is a unique int for each notification that you must define
            notify(App.TRANSCRIBER_NOTIFICATION_ID, builder.build())
        }

        // Each finished transcription adds a row that externalFileCount counts against the quota
        // of 3 in showSelectFileDialog.
        mNoteViewModel.insertExternalFile(ExternalFileInfo())
        FirebaseUtils.logTranscribeExternalFile(this)
        // The extra event is logged when the count reads exactly 3, the last use of the quota.
        if(3 == mNoteViewModel.externalFileCount) {
            FirebaseUtils.logTranscribeExternalFileMax(this)
        }
    }

    /**
     * Asks for the survey only when it is not finished and the note count has reached the stored
     * ask count; for example, an ask count of 5 with 5 notes shows the dialog and 4 notes does
     * not. Before showing, it stores the current note count, or 10 when the list is not loaded, as
     * the next ask count.
     */
    private fun showUserSurvey() {
        if(Utils.isUserSurveyDone(this)) {
            return
        } else if(Utils.getNextUserSurveyAskCnt(this) > (mNoteViewModel.allNote.value?.size ?: 0)) {
            return
        }

        val dlg = AlertDialog.Builder(this)
        dlg.setMessage(getString(R.string.survey_title))
                .setNeutralButton(getString(R.string.survey_next_time)) {
                    _, _ ->
                }
                .setPositiveButton(getString(R.string.survey_start)) {
                    _, _ ->
                    startActivity(Intent(this, UserSurvey::class.java))
                }
                .setNegativeButton(getString(R.string.survey_do_not_ask)) {
                    _, _ ->
                    Utils.setUserSurveyDone(this)
                }

        Utils.setNextUserSurveyAskCnt(this, mNoteViewModel.allNote.value?.size ?: 10)
        dlg.show()
    }

    /**
     * Shows the rating dialog for the note that was just edited, but only if the note is found.
     * Sending logs the star count, truncated to a whole number (3.5 stars logs 3), with the note
     * id and transcript length; the cancel button and back both log -1.
     */
    private fun showStarRateDialog(noteId:Int) {
        mNoteViewModel.getNoteById(noteId)?.also {
            note ->
            val dialogView: View = layoutInflater.inflate(R.layout.dialog_star_rate, null)
            val dialog = AlertDialog.Builder(this).setView(dialogView).create()

            val logToFirebase = { rate: Int ->
                FirebaseUtils.logStarRate(this,
                        StarRate(rate, FirebaseUtils.getUniqueId(this), note.noteId, note.content.length))
            }

            dialog.show()
            // The button listeners are set after show because the dialog's views are only
            // available once it is shown.
            dialog.findViewById<Button>(R.id.btn_send_star_rate)!!.setOnClickListener {
                val starRate = dialog.findViewById<RatingBar>(R.id.star_rate)!!.run {
                    rating.toInt()
                }
                logToFirebase(starRate)
                dialog.dismiss()
            }

            dialog.findViewById<Button>(R.id.btn_star_rate_cancel)!!.setOnClickListener {
                logToFirebase(-1)
                dialog.dismiss()
            }

            dialog.setOnCancelListener {
                logToFirebase(-1)
                dialog.dismiss()
            }
        }
    }

    /**
     * Saves a note that another component sends over the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun noteUpdate(update: NoteUpdate) {
        mNoteViewModel.updateNote(update.note)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun noteAction(action: NoteAction) {
        mNoteViewModel.getNoteById(action.id)?.also {
            note->
            when(action.type) {
                NoteActionType.edit -> goToNoteEditActivity(note)
                NoteActionType.important -> {
                    if(!note.blImportant) FirebaseUtils.logStar(this)
                    note.blImportant = !note.blImportant
                    mNoteViewModel.updateNote(note)
                }
                NoteActionType.share -> showSelectShareTypeDialog(note)
                NoteActionType.delete -> showDeleteAlertDialog(note)
                else-> return
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMigration(migration: MigrationEvent) {
        Logger.i("Migration $migration")
        when(migration.type) {
            MigrationEventType.Start -> {
                mMigrationDialog?.dismiss()

                val dialogView: View = layoutInflater.inflate(R.layout.dialog_progressbar, null)
                mMigrationDialog = AlertDialog.Builder(this).setView(dialogView).create()
                mMigrationDialog?.setCancelable(false)
                mMigrationDialog?.show()
                mMigrationDialog?.findViewById<TextView>(R.id.progress_title)?.apply{
                    text = this@NoteListActivity.getString(R.string.migrate_data)
                }
            }
            MigrationEventType.Processing -> {
                mMigrationDialog?.findViewById<ProgressBar>(R.id.progress_progressbar)?.apply {
                    progress = migration.percentage
                }
                mMigrationDialog?.findViewById<TextView>(R.id.progress_num)?.apply {
                    text = this@NoteListActivity.getString(R.string.str_default_percent).replace("{0}", migration.percentage.toString())
                }
            }
            MigrationEventType.Stop, MigrationEventType.Canceled -> {
                mMigrationDialog?.dismiss()
                mMigrationDialog = null

                if(migration.type == MigrationEventType.Canceled) {
                    AlertDialog.Builder(this).apply {
                        setMessage("檔案升級失敗")
                        setPositiveButton(R.string.retry) { dialog, _ ->
                            val appInfo: AppInfo =
                                if (true == mNoteViewModel.version.value?.isEmpty()) {
                                    AppInfo()
                                } else {
                                    mNoteViewModel.version.value?.get(0) ?: AppInfo()
                                }
                            MigrationUtils.checkMigration(this@NoteListActivity, appInfo)
                            dialog.dismiss()
                        }
                        setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }.show()
                }
            }
        }
    }

    /**
     * Drives the service through an external transcription: once it reports it has started, it is
     * told to start recognising, and once recognition stops, the note is finished and the service
     * is stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAsrState(state: YatingAsrState) {
        Logger.d("onAsrState: $state, mblTranscribeExternalFile: $mblTranscribeExternalFile")
        if(!mblTranscribeExternalFile) return

        when(state.state) {
            YatingAsrDefine.STATE.Service_Started -> EventBus.getDefault().post(YatingAsrCommand(YatingAsrDefine.COMMAND.Asr_Start, true))
            YatingAsrDefine.STATE.Asr_Stopped -> {
                // The note is finished before the service is stopped, so the collected transcript
                // is saved from this event.
                transcribeExternalFileDone()
                stopService(Intent(this, AsrService::class.java))
            }
            else -> {}
        }
    }

    /**
     * Each result is a JSON object whose pipe field carries the ASR data. An utterance_begin state
     * adds a newline when the transcript already has text. A final sentence is appended, with the
     * speaker confidence in front to four decimals when present. For example, Hello followed by a
     * new utterance and a final World at confidence 0.91237 gives Hello, a newline, then [0.9124]
     * World. Results that are not final are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAsrResult(result: YatingAsrResult) {
        Logger.d("onAsrResult : ${result.text}, mblTranscribeExternalFile: $mblTranscribeExternalFile")
        if(!mblTranscribeExternalFile) return

        if(result.text.isNotEmpty()) {
            try {
                // A missing or non-object pipe fails this cast and is handled by the catch below,
                // like any other parse error.
                val pipe = JSON.parseObject(result.text).get("pipe") as com.alibaba.fastjson.JSONObject
                Logger.v("Asr: $pipe")

                if(pipe.containsKey("asr_state")) {
                    when(pipe.get("asr_state").toString()) {
                        "utterance_begin"->{
                            if(0 < mTmpNote!!.content.length) {
                                mTmpNote!!.content += "\n"
                            }
                        }
                    }
                } else {
                    if(pipe.containsKey("asr_final") && pipe.get("asr_final").toString().toBoolean()) {
                        if(pipe.containsKey("asr_sentence")) {
                            var asrText = ""
                            if(pipe.containsKey("speaker_confidence")) {
                                val confidence = String.format("%.4f", pipe.get("speaker_confidence").toString().toDouble())
                                asrText = "[$confidence] "
                            }

                            asrText += pipe.get("asr_sentence").toString()
                            mTmpNote!!.content += asrText
                        }
                    }
                }
            } catch (e:Exception) {
                Logger.e("Process text error: $e")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileGetterState(state: FileGetterState) {
        Logger.d("onFileGetterState: $state, mblTranscribeExternalFile: $mblTranscribeExternalFile")
        if(!mblTranscribeExternalFile || 0 >= mTmpNote!!.duration) return
        if(!state.blOpened) {
            transcribeExternalFileCanceled(false)
            Toast.makeText(this, this@NoteListActivity.getString(R.string.can_not_read_audio_file), Toast.LENGTH_LONG).show()
        } else {
            mTranscribeDialog?.apply {
                // Progress is the read time as a share of the note duration, capped at 100; for
                // example, time 45 with duration 90 gives 50, and a finished read gives 100.
                val percent = if(state.blDone) 100 else min((state.time * 100 / mTmpNote!!.duration).toInt(), 100)

                findViewById<ProgressBar>(R.id.progress_progressbar)?.apply {
                    // The bar never drops below 1, so it always looks started.
                    progress = max(1, percent)
                }

                if(state.blDone) {
                        findViewById<TextView>(R.id.progress_num)?.apply {
                            text = this@NoteListActivity.getString(R.string.wait_for_finish)
                        }
                }  else if(!mblTranscribeExternalFileCanceled) {
                    findViewById<TextView>(R.id.progress_num)?.apply {
                        text = this@NoteListActivity.getString(R.string.str_default_percent).replace("{0}", max(1, percent).toString())
                    }
                }
            }

        }
    }

    /**
     * The editor request code and the intent extra key that onActivityResult reads the note id
     * from.
     */
    companion object {
        val NOTE_EDITOR_REQUEST_CODE = 19900
        val NOTE_ID = "note_id"
    }
}
