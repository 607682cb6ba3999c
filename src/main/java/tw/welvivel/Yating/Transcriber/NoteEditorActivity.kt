/*
 * Hosts the note editor screen, which records speech, shows live transcription in an editable text
 * area and keeps the note model in step. On creation it prepares the note's audio file, builds the
 * UI, subscribes to the event bus and starts AsrService. After that it is driven by bus events for
 * recognizer state, recognition results, socket state and subtitle mode. Edits and stop times are
 * sent back as NoteUpdate events rather than written here. Leaving waits for recognition to stop,
 * or for a five-second timeout, before finishing.
 */
package tw.welvivel.Yating.Transcriber

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.hanks.lineheightedittext.LineHeightEditText
import com.orhanobut.logger.Logger
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import tw.welvivel.Yating.Controller.Asr.YatingAsrDefine
import tw.welvivel.Yating.Controller.Asr.YatingAsrResult
import tw.welvivel.Yating.Controller.Asr.YatingAsrState
import tw.welvivel.Yating.Controller.Asr.YatingAsrWebSocket
import tw.welvivel.Yating.Controller.Asr.YatingAsrWsState
import tw.welvivel.Yating.Transcriber.Audio.AudioConfig
import app.notes.Note
import app.notes2.NoteUpdate
import tw.welvivel.Yating.Transcriber.Service.AsrService
import tw.welvivel.Yating.Transcriber.Utils.BluetoothController
import tw.welvivel.Yating.Transcriber.Utils.FirebaseUtils
import tw.welvivel.Yating.Transcriber.Utils.SubtitleUsage
import tw.welvivel.Yating.Transcriber.Utils.UserBehavior
import tw.welvivel.Yating.Transcriber.Utils.Utils

/**
 * Every note lookup goes through getNote(), so the activity holds only the note id and re-reads
 * the note each time it needs it.
 */
class NoteEditorActivity : AppCompatActivity()
{
    /**
     * The entry names are used as intent extra keys through their name property.
     */
    enum class IntentEnum
    {
        is_new_note,
        note_id
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////// Life Cycle //////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    private var mIsNewNote = false
    /**
     * This falls back to 0 when the intent has no id extra.
     */
    private var mId = 0
    /**
     * This counts consecutive socket failures and is reset by any Connected or Closed event.
     */
    private var mWsFailCnt = 0
    /**
     * This mirrors the last Asr_Started or Asr_Stopped event and decides whether leaving must wait
     * and whether the text may be edited.
     */
    private var mblAsrStarted = false
    /**
     * This is set once a leave is pending, so repeated back presses do not queue more timeouts.
     */
    private var mblReadyToFinish = false

    private var mUserBehavior = UserBehavior()
    private var mSubtitleUsage = SubtitleUsage()

    /**
     * This is created on the first registerBle call, so registering and unregistering share one
     * controller.
     */
    lateinit var mBleCtrl : BluetoothController

    public override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_editor)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mId = intent?.getIntExtra(IntentEnum.note_id.name, 0) ?: 0
        mIsNewNote = intent?.getBooleanExtra(IntentEnum.is_new_note.name, false) ?: false

        // The audio file is set up before startService, because the service intent carries the raw
        // audio path that this step writes into the note.
        initAudioFile()
        initUi()
        initListener()
        setLoadingVisible(true)
        // The activity subscribes before the service starts, so that events the service posts can
        // reach it.
        EventBus.getDefault().register(this)
        registerBle(true)
        startService()
    }

    public override fun onStop()
    {
        super.onStop()
        // Saving in both onStop and onDestroy keeps the text even when the activity is stopped
        // without being destroyed.
        saveTextFile()
    }

    public override fun onDestroy()
    {
        super.onDestroy()
        saveTextFile()
        stopService()
        registerBle(false)
        EventBus.getDefault().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        return when(item.itemId)
        {
            android.R.id.home ->
            {
                // The toolbar back key takes the same delayed-finish path as the back button.
                readyToLeave()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    public override fun onResume()
    {
        super.onResume()

        window.statusBarColor = Utils.getColor(this, R.color.colorBackground)
        // This reapplies orientation, fullscreen and editability for the current subtitle state on
        // each resume.
        showSubtitleView(isSubtitleMode())
    }

    override fun onBackPressed()
    {
        if(isSubtitleMode())
            // The bus delivers this mode back to onSubtitleMode, which leaves subtitle mode rather
            // than leaving the screen.
            EventBus.getDefault().post(SubtitleView.MODE.Normal)
        else
            readyToLeave()
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////// Process /////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    private fun getNote() : Note
    {
        // When the model is null or has no note for the id, a fresh default Note is returned
        // instead.
        val note : Note? = Utils.noteModel?.getNoteById(mId)
        return note ?: Note()
    }

    private fun initUi()
    {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        Utils.enableToolbarBackKey(this, toolbar)
        val note = getNote()
        findViewById<TextView>(R.id.toolbar_text).text = note.title
        findViewById<LineHeightEditText>(R.id.text_note).append(note.content)
        findViewById<ControlPanel>(R.id.control_panel).isFromFile(note.blFromFile)
        findViewById<ScrollView>(R.id.scroll_view_note).isSmoothScrollingEnabled = false
        // A new note starts read-only because recording begins as soon as the service reports it
        // has started.
        setEditable(!mIsNewNote)
    }

    /**
     * This is true when the view is scrolled to the bottom; new text auto-scrolls only in that
     * case.
     */
    private var mblKeepBottom : Boolean = true
    /**
     * This is the text offset where the current utterance starts; each partial result replaces
     * everything from here to the end.
     */
    private var mCursorPosition = 0
    private fun initListener()
    {
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener { showEditTitleDialog() }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            findViewById<ScrollView>(R.id.scroll_view_note).setOnScrollChangeListener {v: View?, _, _, _, _ ->
                val blAtBottom = v?.canScrollVertically(1) == false
                findViewById<Button>(R.id.btn_go_bottom).visibility = if(blAtBottom) View.GONE else View.VISIBLE
                mblKeepBottom = blAtBottom
            }

            findViewById<Button>(R.id.btn_go_bottom).setOnClickListener{
                if(!mblAsrStarted)
                {
                    // Disabling and then re-enabling hides the keyboard and drops focus and the
                    // caret before jumping down, but only while not recording.
                    setEditable(false)
                    setEditable(true)
                }

                mblKeepBottom = true
                keepBottom()
            }
        }
    }

    private fun initAudioFile()
    {
        val root = Utils.getExternalStorageDir()
        if(!root.exists()){
            Toast.makeText(this, getString(R.string.can_not_create_audio_file), Toast.LENGTH_SHORT).show()
            return
        }

        val note = getNote()
        var audioFile = File(note.rawAudioFilePath)
        try
        {
            var filePath = File(note.noteFolderPath)
            // When the stored folder is missing or empty, it falls back to a folder under the
            // storage root named after the note id, for example root/42.
            if(note.noteFolderPath.isEmpty() || !filePath.exists())
            {
                filePath = File(root, "${note.id}")
                if(!filePath.exists())
                    filePath.mkdirs()
            }
        note.noteFolderPath = filePath.canonicalPath

            audioFile = File(filePath, AudioConfig.audioFileName)
            // A new note discards any leftover audio at that path and starts from an empty file.
            if(mIsNewNote && audioFile.exists())
            {
                audioFile.delete()
                audioFile.createNewFile()
            }
            else if(!audioFile.exists())
                audioFile.createNewFile()

            note.rawAudioFilePath = audioFile.canonicalPath
        }
        catch (e : Exception)
        {
            // If canonicalization fails, audioFile may still point to the earlier stored path, and
            // the exists check below decides whether the panel gets it.
            Logger.e("Canonical path exception ${e.cause} - ${e.message}")
        }

        if(audioFile.exists())
        {
            Logger.i("Folder path ${note.noteFolderPath} Audio path ${note.rawAudioFilePath}")
            findViewById<ControlPanel>(R.id.control_panel).setFile(audioFile)
        }
    }

    private fun startService()
    {
        val intent = Intent(this, AsrService::class.java)
        Utils.setDefaultServiceIntent(this, intent, getNote())
        // This reads the raw path that initAudioFile stored on the note.
        intent.putExtra("yating_asr_raw_audio_file_path", getNote().rawAudioFilePath)
        startService(intent)
    }

    private fun stopService() = stopService(Intent(this, AsrService::class.java))

    private fun readyToLeave()
    {
        findViewById<ControlPanel>(R.id.control_panel).stop()
        // When not recording it finishes at once; otherwise it waits for Asr_Stopped, and the 5000
        // ms post is a fallback if that event never arrives.
        if(!mblAsrStarted)
            mForceFinishRunnable.run()
        else if(!mblReadyToFinish)
        {
            mblReadyToFinish = true
            mFinishHandler.postDelayed(mForceFinishRunnable, 5000)
        }
    }

    private fun saveTextFile()
    {
        val note = getNote()
        note.content = findViewById<LineHeightEditText>(R.id.text_note).text.toString()
        note.duration = findViewById<ControlPanel>(R.id.control_panel).counter
        note.lastModifiedTime = Utils.getCurrentTimeInMillis()
        // Persistence happens elsewhere, through the NoteUpdate bus event.
        EventBus.getDefault().post(NoteUpdate(note))
    }

    private fun registerBle(blReg : Boolean)
    {
        if(!this::mBleCtrl.isInitialized)
            mBleCtrl = BluetoothController(this)

        if(blReg)
            mBleCtrl.registerBroadcastReceiver()
        else
            mBleCtrl.unregisterBroadcastReceiver()
    }

    private  fun setLoadingVisible(blVisible : Boolean)
    {
        if(blVisible)
            findViewById<FrameLayout>(R.id.view_loading).visibility = View.VISIBLE
        else
            findViewById<FrameLayout>(R.id.view_loading).visibility = View.GONE
    }

    private fun setEditable(blEditable : Boolean)
    {
        if(!blEditable)
            Utils.hideKeyboard(this)

        // Disabling touch focus, clearing focus and disabling the view together stop both typing
        // and the caret.
        findViewById<LineHeightEditText>(R.id.text_note).setFocusableInTouchMode(blEditable)
        findViewById<LineHeightEditText>(R.id.text_note).clearFocus()
        findViewById<LineHeightEditText>(R.id.text_note).isEnabled = blEditable
    }

    private fun showEditTitleDialog()
    {
        val note = getNote()
        val builder = AlertDialog.Builder(this)
        val input = EditText(this)
        input.append(note.title)
        builder.setTitle(getString(R.string.change_note_name))
        builder.setView(input)
        builder.setPositiveButton(getString(R.string.confirm)) { _, _ ->
            if(input.text.isNotEmpty())
                modifyTitle(input.text.toString())
            else
                Toast.makeText(this, getString(R.string.title_can_not_be_empty), Toast.LENGTH_SHORT).show()
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    private fun modifyTitle(title : String)
    {
        val note = getNote()
        note.title = title
        findViewById<TextView>(R.id.toolbar_text).text = title
        EventBus.getDefault().post(NoteUpdate(note))
    }

    private fun showSubtitleView(blShow : Boolean)
    {
        if(blShow)
        {
            // The fullscreen flag is OR-ed in here and masked out with its inverse below, so the
            // other system UI flags are kept.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            findViewById<SubtitleView>(R.id.view_subtitle).setCurrentText(findViewById<LineHeightEditText>(R.id.text_note).text)
            // The start time is set only when switching from hidden to shown, so repeated calls
            // such as from onResume do not reset it.
            if(findViewById<SubtitleView>(R.id.view_subtitle).visibility != View.VISIBLE)
                mSubtitleUsage.start_ts = Utils.getCurrentTimeInSec()
        }
        else
        {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // A usage record is logged only when the subtitle view was actually visible, which
            // pairs each log with one start time.
            if(findViewById<SubtitleView>(R.id.view_subtitle).visibility == View.VISIBLE)
            {
                mSubtitleUsage.stop_ts = Utils.getCurrentTimeInSec()
                FirebaseUtils.logSubtitle(this, mSubtitleUsage)
            }
        }
        // Text stays read-only while subtitles are shown or recognition is running.
        if(blShow || mblAsrStarted)
            setEditable(false)
        else
            setEditable(true)
        // Visibility is changed last, so the checks above compare against the previous state.
        findViewById<SubtitleView>(R.id.view_subtitle).visibility = if(blShow) View.VISIBLE else View.GONE
    }

    private val mFinishHandler : Handler = Handler()
    private val mForceFinishRunnable : Runnable = Runnable {
        // A result carrying the note id is returned only when the rate threshold is met and the
        // recorded duration is at least 120; otherwise the activity just finishes.
        if(Utils.isMeetStarRateThreshold(this) && 120 <= mUserBehavior.duration)
        {
            val data = Intent()
            data.putExtra(NoteListActivity.NOTE_ID, getNote().id)
            setResult(Activity.RESULT_OK, data)
        }
        finish()
    }

    private fun keepBottom()
    {
        if(mblKeepBottom)
        {
            // The scroll is posted so that it runs after the current text change rather than
            // inside it.
            Handler().post { findViewById<ScrollView>(R.id.scroll_view_note).fullScroll(ScrollView.FOCUS_DOWN) }
        }
    }

    private fun isSubtitleMode() = findViewById<SubtitleView>(R.id.view_subtitle).visibility == View.VISIBLE

    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////// Receive /////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onAsrState(state : YatingAsrState)
    {
        Logger.d("onAsrState: $state")
        when(state.state)
        {
            YatingAsrDefine.STATE.Service_Started ->
            {
                // A new note starts recording right away and keeps the loading view until
                // Asr_Started; an existing note only hides the loading view.
                if(mIsNewNote)
                    findViewById<ControlPanel>(R.id.control_panel).startRec()
                else
                    setLoadingVisible(false)
            }
            YatingAsrDefine.STATE.Asr_Started,
            YatingAsrDefine.STATE.Asr_Stopped ->
            {
                // Both start and stop share this branch, so the flag, editability and loading view
                // are updated in one place.
                mblAsrStarted = state.state == YatingAsrDefine.STATE.Asr_Started

                setEditable(!mblAsrStarted)
                setLoadingVisible(false)
                if(!mblAsrStarted && mblReadyToFinish)
                {
                    mFinishHandler.removeCallbacks(mForceFinishRunnable)
                    // and finishes now instead, once this stop has been logged below.
                    mFinishHandler.post(mForceFinishRunnable)
                }

                if(mblAsrStarted)
                {
                    mUserBehavior.start_ts = Utils.getCurrentTimeInSec()
                    window.statusBarColor = Utils.getColor(this, R.color.colorOrange)
                }
                else
                {
                    val note = getNote()
                    mUserBehavior.stop_ts = Utils.getCurrentTimeInSec()
                    mUserBehavior.title = note.title
                    mUserBehavior.note_id = note.noteId
                    FirebaseUtils.logUserBehavior(this, mUserBehavior)

                    window.statusBarColor = Utils.getColor(this, R.color.colorBackground)
                }
            }
            YatingAsrDefine.STATE.Asr_Ready_To_Start ->
            {
                setLoadingVisible(true)
                setEditable(false)
                mUserBehavior.ready_start_ts = Utils.getCurrentTimeInSec()
            }
            YatingAsrDefine.STATE.Asr_Ready_To_Stop ->
            {
                setLoadingVisible(true)
                mUserBehavior.ready_stop_ts = Utils.getCurrentTimeInSec()
            }
            else -> { }
        }
        // The control panel receives every state, including the ones ignored above.
        findViewById<ControlPanel>(R.id.control_panel).handleAsrState(state)
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onAsrResult(result : YatingAsrResult)
    {
        Logger.d("onAsrResult : ${result.text}")
        try
        {
            // A result that fails to parse, or whose "pipe" is missing or is not an object, is
            // logged, and the subtitle view still receives it.
            val response = JSON.parseObject(result.text)
            val pipe = response.get("pipe") as JSONObject
            Logger.v("Asr: $pipe")
            if(pipe.containsKey("asr_state"))
            {
                when(pipe["asr_state"].toString())
                {
                    "utterance_end" ->
                    {
                        saveTextFile()
                    }
                    "utterance_begin" ->
                    {
                        // When text exists past the last utterance start, for example a user edit,
                        // a newline is added so the next utterance begins on its own line.
                        if((findViewById<LineHeightEditText>(R.id.text_note).text?.length ?: 0) != mCursorPosition)
                        {
                            findViewById<LineHeightEditText>(R.id.text_note).append("\n")
                            keepBottom()
                        }
                        // The next partial results for this utterance will replace text from this
                        // offset. For example, with "Hello" and an offset of 0, a newline is
                        // appended and the offset becomes 6.
                        mCursorPosition = findViewById<LineHeightEditText>(R.id.text_note).text?.length ?: 0
                    }
                }
            }
            else if(pipe.containsKey("asr_sentence"))
            {
                var speakerConfidence = ""
                if(pipe.containsKey("speaker_confidence"))
                {
                    // The confidence is shown to four decimals as a prefix, so 0.91234 becomes
                    // "[0.9123] ".
                    speakerConfidence = String.format("%.4f", pipe["speaker_confidence"].toString().toDouble())
                    speakerConfidence = "[$speakerConfidence] "
                }

                val textNote = findViewById<LineHeightEditText>(R.id.text_note).text
                if(textNote != null)
                {
                    // Each partial sentence overwrites the previous one for the same utterance.
                    // For example, after "Hello\nHi", the sentence "Hi there" replaces offsets 6
                    // to 8, giving "Hello\nHi there".
                    textNote.replace(mCursorPosition, textNote.length, speakerConfidence + pipe["asr_sentence"])
                    keepBottom()
                }
            }
        }
        catch (e : Exception)
        {
            Logger.e("Process text error: $e")
        }

        findViewById<SubtitleView>(R.id.view_subtitle).handleAsrResult(result)
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onAsrWsState(state : YatingAsrWsState)
    {
        Logger.d("onAsrWebSocketState $state")
        when(state.state)
        {
            YatingAsrWebSocket.STATE.Connected,
            YatingAsrWebSocket.STATE.Closed ->
            {
                findViewById<TextView>(R.id.no_network_hint).visibility = View.GONE
                mWsFailCnt = 0
            }
            YatingAsrWebSocket.STATE.Failed ->
            {
                ++mWsFailCnt
                // The hint appears only after five consecutive failures, while disconnect_cnt
                // below counts every failure.
                if(5 <= mWsFailCnt)
                    findViewById<TextView>(R.id.no_network_hint).visibility = View.VISIBLE
                ++mUserBehavior.disconnect_cnt
            }
            else -> { }
        }
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onSubtitleMode(mode : SubtitleView.MODE)
    {
        // Any mode other than Subtitle returns the screen to the normal portrait editor.
        showSubtitleView(SubtitleView.MODE.Subtitle == mode)
    }
}
