/*
 * Exercises the older note editor end to end. NoteListActivity starts the editor, and openEditor
 * starts AsrService by hand from the Intent the editor requested. Recognition results arrive as
 * YatingAsrResult events, either from the test server's older socket or posted directly by pipe.
 * setUp seeds an AppInfo row and waits for the note list to load; tearDown ends the editor, the
 * service and the list in that order and clears the fake microphone so one test's audio cannot
 * reach the next. Stored values are read from the database file directly rather than through the
 * view model.
 */
package tw.welvivel.Yating.Transcriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.notes.AppInfo;
import app.notes.Note;
import app.notes2.NoteAction;
import tw.welvivel.Yating.Controller.Asr.YatingAsrDefine;
import tw.welvivel.Yating.Controller.Asr.YatingAsrResult;
import tw.welvivel.Yating.Controller.Asr.YatingAsrState;
import tw.welvivel.Yating.Transcriber.Database.NoteViewModel;
import tw.welvivel.Yating.Transcriber.Service.AsrService;
import tw.welvivel.Yating.Transcriber.Utils.Utils;
import tw.welvivel.Yating.Transcriber.fragment.list.legacy.NoteActionType;

/** The older editor started by the older note list, dictating through AsrService to the replacement server's older socket. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<NoteListActivity> list;
    private ActivityController<NoteEditorActivity> editor;
    private ServiceController<AsrService> service;

    @Before
    public void setUp() throws Exception {
        TestServer.get().olderAsrKey = app.getString(R.string.yating_asr_stand_in_key);
        // a database whose folder notes were migrated already (the list's migration check is NoteListActivityTest's)
        NoteViewModel model = new NoteViewModel(app);
        model.insertVersion(new AppInfo(0, 22, 0));
        model.close();
        list = Robolectric.buildActivity(NoteListActivity.class).setup();
        // getAllNote is filled asynchronously, and a null value means the first query has not
        // returned yet.
        Flows.waitFor(() -> Utils.INSTANCE.getNoteModel().getAllNote().getValue() != null);
    }

    @After
    public void tearDown() {
        // Each field is null-checked because a test may already have ended it and cleared the
        // field.
        if (editor != null) editor.pause().stop().destroy();
        if (service != null) service.destroy();
        if (list != null) list.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }

    /** The editor the list starts; the service it starts, started as Android would. */
    private NoteEditorActivity openEditor() {
        // Waits until the list has recorded a started activity, then builds the editor from that
        // exact Intent so its extras, such as the note id, match.
        Flows.waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null);
        editor = Robolectric.buildActivity(NoteEditorActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        // Robolectric only records startService, so the service is built from that Intent and
        // given a start command with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AsrService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(AsrService.class, started).create().startCommand(0, 1);
        return editor.get();
    }

    /** An existing note with text and 2 s of audio, opened through the list's edit action. */
    private NoteEditorActivity openExistingNote() throws Exception {
        // The folder name matches note id 7 set below.
        File folder = new File(Environment.getExternalStorageDirectory(), "Yating/Transcriber/7");
        folder.mkdirs();
        // 64000 bytes of little-endian 16-bit samples, 2 s per the method comment. Only each
        // sample's high byte is written, as a sine scaled to ±40.
        byte[] pcm = new byte[64000];
        for (int i = 0; i < pcm.length / 2; i++) pcm[2 * i + 1] = (byte) (40 * Math.sin(i / 5.0));
        Files.write(new File(folder, "audio.pcm").toPath(), pcm);
        Note note = new Note();
        note.id = 7;
        note.title = "old note";
        note.content = "first line";
        note.noteId = "n7";
        note.noteFolderPath = folder.getPath();
        note.rawAudioFilePath = new File(folder, "audio.pcm").getPath();
        Utils.INSTANCE.getNoteModel().createNote(note);
        // The edit action needs row 7 to be readable by id, so it is posted only once getNoteById
        // returns the note.
        Flows.waitFor(() -> Utils.INSTANCE.getNoteModel().getNoteById(7) != null);
        // The list reacts to this action by starting the editor for note 7, and openEditor then
        // picks up that Intent.
        EventBus.getDefault().post(new NoteAction(NoteActionType.edit, 7));
        return openEditor();
    }

    private static String stored(String column, int id) {
        File db = new File(Environment.getExternalStorageDirectory(), "Yating/Transcriber/note_database.db");
        // A separate read-only handle shows what was committed to the file, independent of the
        // editor's in-memory text.
        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = raw.rawQuery("SELECT " + column + " FROM Note WHERE rowid = ?", new String[]{String.valueOf(id)})) {
            // Returns null when no row has this id, so a missing note fails the equality checks.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void pipe(String json) {
        // The assertions right after pipe calls rely on the editor having handled the event before
        // post returns.
        EventBus.getDefault().post(new YatingAsrResult(1, "{\"pipe\":" + json + "}"));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if there is none.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void rename(NoteEditorActivity activity, String title) {
        activity.findViewById(R.id.toolbar_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(dialog.getWindow().getDecorView()).setText(title);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the rename's title update and save take effect before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newNoteDictatesLiveTextAndSavesItOnLeaving() throws Exception {
        // the microphone hears 1 s of a 440 Hz tone, then silence, in real time
        long[] read = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Sleeps size/32 ms; at 32 bytes a millisecond, a 3200-byte read takes 100 ms,
                    // matching real time.
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size / 2; i++, read[0]++) {
                    // read[0] counts samples across calls: the first 16000 (1 s) carry the 440 Hz
                    // tone at amplitude 8000, and every later sample is 0.
                    short v = read[0] < 16000 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * read[0] / 16000.0)) : 0;
                    // Little-endian: low byte first, then the high byte.
                    buffer[offset + 2 * i] = (byte) v;
                    buffer[offset + 2 * i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
        shadowOf(app.getSystemService(AudioManager.class)).setIsBluetoothScoAvailableOffCall(true);
        list.get().findViewById(R.id.add_note).performClick();
        NoteEditorActivity activity = openEditor();
        // The -1 default would make stored() find no row later, so a missing extra fails the
        // content check.
        int id = activity.getIntent().getIntExtra(NoteEditorActivity.IntentEnum.note_id.name(), -1);
        assertTrue(activity.getIntent().getBooleanExtra(NoteEditorActivity.IntentEnum.is_new_note.name(), false));
        // the Bluetooth microphone receiver lives as long as the editor
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter.hasAction(BluetoothDevice.ACTION_ACL_CONNECTED)));

        // Service_Started → startRec: recording in the foreground, the server's sentences in the note
        EditText text = activity.findViewById(R.id.text_note);
        Flows.waitFor(() -> text.getText().toString().contains("Segment 1"));
        // The note text stays locked while dictation runs.
        assertFalse(text.isEnabled());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(App.TRANSCRIBER_CHANNEL_ID, notification.getChannelId());
        assertTrue(notification.contentIntent.isImmutable());
        assertEquals(NoteEditorActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // back stops the recording; leaving saves the text through NoteUpdate to the list's database
        activity.onBackPressed();
        // The first back only stops recording; the second back, once the service has left the
        // foreground and the text is editable again, leaves the editor.
        Flows.waitFor(() -> shadowOf(service.get()).isForegroundStopped() && text.isEnabled());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        editor.pause().stop().destroy();
        editor = null;
        // Destroying the editor stops AsrService and unregisters the ACL receiver, as the two
        // checks show.
        assertEquals(AsrService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter.hasAction(BluetoothDevice.ACTION_ACL_CONNECTED)));
        String saved = stored("content", id);
        assertEquals(text.getText().toString(), saved);
        // Expects the first segment to carry a duration in seconds and a frequency in the 400s,
        // which the 440 Hz tone should produce.
        assertTrue(saved, saved.matches("Segment 1: [0-9.]+ s, 4[0-9]{2} Hz.*"));
        // 32000 bytes at 32 bytes a millisecond is 1 s, so at least the tone's second of audio was
        // written.
        assertTrue(new File(stored("audio_file_path", id)).length() >= 32000);
    }

    /** Leaving the editor while the Bluetooth microphone's SCO audio is on puts the audio mode back to normal. */
    @Test
    public void leavingWithBluetoothScoOnReturnsTheAudioModeToNormal() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        openExistingNote();
        // the headset's SCO audio comes up while the editor is open
        audio.setBluetoothScoOn(true);
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        // The broadcast reaches the editor's receiver only when the looper runs, hence this idle
        // before the mode check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        try {
            editor.pause().stop().destroy();
            editor = null;
            assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        } finally {
            // Reset in finally so that SCO left on cannot affect later tests that share the
            // AudioManager.
            audio.setBluetoothScoOn(false);
        }
    }

    @Test
    public void resultsMergeFromTheUtteranceStartAndTheSubtitleViewFollows() throws Exception {
        NoteEditorActivity activity = openExistingNote();
        EditText text = activity.findViewById(R.id.text_note);
        assertEquals("first line", text.getText().toString());
        // the existing text gets a newline; a final overwrites its partial; utterance_end saves
        pipe("{\"asr_state\":\"utterance_begin\"}");
        pipe("{\"asr_sentence\":\"hel\",\"asr_final\":false}");
        pipe("{\"asr_sentence\":\"hello\",\"asr_final\":true}");
        pipe("{\"asr_state\":\"utterance_end\"}");
        // Worked case: "first line", a newline, then the final "hello" replacing the partial
        // "hel", all persisted at utterance_end.
        assertEquals("first line\nhello", stored("content", 7));
        pipe("{\"asr_state\":\"utterance_begin\"}");
        // A speaker_confidence of 0.5 appears as a "[0.5000]" prefix with four decimals in the
        // expected text below.
        pipe("{\"asr_sentence\":\"x\",\"asr_final\":true,\"speaker_confidence\":0.5}");
        pipe("{\"asr_state\":\"utterance_end\"}");
        // an utterance without a sentence leaves no blank line
        pipe("{\"asr_state\":\"utterance_begin\"}");
        pipe("{\"asr_state\":\"utterance_end\"}");
        pipe("{\"asr_state\":\"utterance_begin\"}");
        // No utterance_end follows "y", yet it is already in the text field, so display does not
        // wait for the end of the utterance.
        pipe("{\"asr_sentence\":\"y\",\"asr_final\":true}");
        assertEquals("first line\nhello\n[0.5000] x\ny", text.getText().toString());

        // subtitle mode: full screen landscape with the newest lines; back leaves it, not the editor
        SubtitleView subtitle = activity.findViewById(R.id.view_subtitle);
        EventBus.getDefault().post(SubtitleView.MODE.Subtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // text_2 holds the latest finished line; below, "z" first appears in text_1 and moves to
        // text_2 at utterance_end.
        assertEquals("y", ((TextView) subtitle.findViewById(R.id.text_2)).getText().toString());
        pipe("{\"asr_sentence\":\"z\",\"asr_final\":true}");
        assertEquals("z", ((TextView) subtitle.findViewById(R.id.text_1)).getText().toString());
        pipe("{\"asr_state\":\"utterance_end\"}");
        assertEquals("z", ((TextView) subtitle.findViewById(R.id.text_2)).getText().toString());
        activity.onBackPressed();
        assertEquals(View.GONE, subtitle.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWhileDictatingLeavesOnceTheRecognizerStops() throws Exception {
        NoteEditorActivity activity = openExistingNote();
        // recognition runs; this test, not the service, reports when it has stopped
        service.destroy();
        service = null;
        // Marks recognition as running, so the back press below must wait for a stop instead of
        // finishing.
        EventBus.getDefault().post(new YatingAsrState(YatingAsrDefine.STATE.Asr_Started, 0L));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // the stop comes well within the 5 s fallback: the editor closes without a second back
        EventBus.getDefault().post(new YatingAsrState(YatingAsrDefine.STATE.Asr_Stopped, 0L));
        // Idling runs the finish that the stop event triggers.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void existingNotePlaysItsAudioAndRenamesButNotToEmpty() throws Exception {
        NoteEditorActivity activity = openExistingNote();
        ToggleButton play = activity.findViewById(R.id.control_panel).findViewById(R.id.btn_play);
        assertTrue(play.isEnabled());
        // Plays the 2 s file: the toggle is checked while playing and unchecks itself at the end.
        play.performClick();
        assertTrue(play.isChecked());
        Flows.waitFor(() -> !play.isChecked());

        TextView title = activity.findViewById(R.id.toolbar_text);
        assertEquals("old note", title.getText().toString());
        // An empty title is refused with a toast and the old title stays, both in the toolbar and
        // in storage.
        rename(activity, "");
        assertEquals(app.getString(R.string.title_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("old note", title.getText().toString());
        rename(activity, "renamed");
        assertEquals("renamed", title.getText().toString());
        assertEquals("renamed", stored("title", 7));
    }
}
