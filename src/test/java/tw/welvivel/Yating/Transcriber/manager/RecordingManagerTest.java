/*
 * Drives RecordingManager end to end through MainActivity under Robolectric. Each test feeds
 * synthetic PCM to the shadow AudioRecord, signs in and presses record, then starts the
 * RecordingService by hand from the intent the manager queued, while the replacement server
 * answers on its live socket. Assertions read the manager's static LiveData (state, itemsData,
 * text, sessionId), the recording sheet's rows and the server's stored transcripts. Some tests
 * skip the UI and push states and listener callbacks straight into RecordingManager.INSTANCE.
 * Because the manager is a singleton shared by every test, teardown stops it and destroys the
 * activity.
 */
package tw.welvivel.Yating.Transcriber.manager;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Activity;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Account;
import stubs.server.StoredTranscript;
import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.TestServer;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Controller.Asr.ASRCommand;
import tw.welvivel.Yating.Transcriber.fragment.caption.CaptionDialogFragment;
import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment;
import tw.welvivel.Yating.Transcriber.service.RecordingService;
import tw.welvivel.Yating.Transcriber.types.Alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.await;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.feed;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.pcm;

/** Recording from MainActivity's record button, with the replacement server's live socket. */
@RunWith(RobolectricTestRunner.class)
public class RecordingManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity under test; alert() compares dialog contexts against this instance.
     */
    private MainActivity a;
    /**
     * Kept so teardown can run the lifecycle down; it stays null in tests that never call open().
     */
    private ActivityController<MainActivity> main;

    @After
    public void stopRecording() {
        // RecordingManager outlives the test: stop its timer and let its posted values land
        RecordingManager.INSTANCE.stop();
        // Waiting for STOPPED lets the stop's posted LiveData values reach the main looper before
        // the activity goes away.
        await(() -> RecordingManager.state.getValue() == RecordingManager.State.STOPPED);
        // and the activity, whose observers would answer the next test's recording too
        if (main != null) main.pause().stop().destroy();
        // Runs what destroy() posted, so none of it lands in the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in, opens MainActivity and presses the record button; the service the manager starts runs. */
    private void open(byte[] audio, int speed) {
        // Signing in comes first because the activity is built from the intent it returns.
        Intent signedIn = Flows.signIn();
        // The audio source is installed before the activity exists, so every read the recorder
        // makes comes from this PCM followed by endless silence.
        feed(audio, speed);
        // Granted before setup() so the record button does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main = Robolectric.buildActivity(MainActivity.class, signedIn).setup();
        a = main.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The record button; the service RecordingManager starts runs its start command. */
    private void pressRecord() {
        a.findViewById(R.id.record_fab).performClick();
        // Robolectric only queues a started service and never runs it, so the test waits for the
        // manager's intent to appear.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // Hands that intent to the shared service controller and runs its start command, which is
        // what makes the recording begin.
        TestServer.recordingService.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    }

    private void record(byte[] audio, int speed) {
        open(audio, speed);
        pressRecord();
    }

    /**
     * Searches the nav host's child fragments, where the navigation dialogs live, and returns the
     * first one of the given type or null.
     */
    private <T extends Fragment> T dialog(Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * Depth-first walk that collects the text of every view with this id, in layout order, so
     * sheet rows come back top to bottom.
     */
    private static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        if (view.getId() == id) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        return out;
    }

    private List<String> sheet() {
        return texts(dialog(RecordingDialogFragment.class).getView(), R.id.recording_sentence_content_text);
    }

    /**
     * Looks through every account's transcripts because the test does not track which account made
     * the recording; returns null until the server has stored it.
     */
    private static StoredTranscript transcript(String eid) {
        for (Account account : TestServer.get().accounts()) for (StoredTranscript t : TestServer.get().transcripts(account.sub)) if (t.eid.equals(eid)) return t;
        return null;
    }

    /** Record button → live sentences in the sheet (a partial replaces the row, a final opens the next), timer, pause/resume, stop → the transcript completes. */
    @Test
    public void liveRecordingShowsTheServersSentencesAndStops() {
        // The four parts come to 1.2 + 0.8 + 1.5 + 1.0 = 4.5 s of 16 kHz audio; at speed 20 the
        // source sleeps about a twentieth of real time per read.
        record(pcm(440, 1.2, 0, 0.8, 300, 1.5, 0, 1.0), 20);
        await(() -> RecordingManager.state.getValue() == RecordingManager.State.RECORDING);
        Notification notification = shadowOf(TestServer.recordingService.get()).getLastForegroundNotification();
        assertEquals("YT_CHANNEL_RECORDING", notification.getChannelId());
        // Two rows with the second starting "Segment 2" shows that partial results rewrote a row
        // in place and a final result opened a new one; the expected lengths match the tones, 1.2
        // s and 1.5 s.
        await(() -> sheet().size() == 2 && sheet().get(1).startsWith("Segment 2: 1.5 s"));
        assertTrue(sheet().get(0), sheet().get(0).startsWith("Segment 1: 1.2 s"));
        View view = dialog(RecordingDialogFragment.class).getView();
        TextView time = view.findViewById(R.id.recording_dialog_time_text);
        // "[0:]*" matches only zeros and colons, so this waits until the timer shows a nonzero
        // time.
        await(() -> !time.getText().toString().matches("[0:]*"));

        // The same button toggles both ways; each state is checked right after its click, with no
        // await.
        view.findViewById(R.id.recording_dialog_start_pause_button).performClick();
        assertEquals(RecordingManager.State.PAUSED, RecordingManager.state.getValue());
        view.findViewById(R.id.recording_dialog_start_pause_button).performClick();
        assertEquals(RecordingManager.State.RECORDING, RecordingManager.state.getValue());

        // Read before stopping, since the transcript is looked up by this id afterwards.
        String eid = RecordingManager.sessionId;
        view.findViewById(R.id.recording_dialog_stop_button).performClick();
        await(() -> RecordingManager.state.getValue() == RecordingManager.State.STOPPED);
        assertTrue(shadowOf(TestServer.recordingService.get()).isStoppedBySelf());
        await(() -> transcript(eid).state == StoredTranscript.COMPLETED);
        assertEquals(2, transcript(eid).sentences.size());
        // At 16 000 samples of 2 bytes each a second is 32 000 bytes, so the 4.5 s of audio needs
        // at least 144 000 bytes in the saved PCM.
        assertTrue(new File(app.getFilesDir(), "recording.pcm").length() >= 4.5 * 32000);
    }

    /** A partial result replaces the last sentence, a final one lets the next open a row, a blank final is skipped; past 360 rows the last 120 stay. */
    @Test
    public void sentencesMergeAndTheListIsTrimmed() {
        // Called only to set up the server and the shared service controller; no activity or
        // socket takes part in this test.
        TestServer.get();
        RecordingService service = TestServer.recordingService.get();
        // INITIALIZING is set first so the manager treats the callbacks below as belonging to a
        // recording.
        RecordingManager.INSTANCE.updateState(RecordingManager.State.INITIALIZING);
        RecordingService.RecordingListener callbacks = RecordingManager.INSTANCE.getServiceCallbacks();
        callbacks.onSentence(service, new ASRCommand.Pipe.Sentence("a", false, 0.0, 0.5));
        callbacks.onSentence(service, new ASRCommand.Pipe.Sentence("ab", false, 0.0, 1.0));
        callbacks.onSentence(service, new ASRCommand.Pipe.Sentence("abc", true, 0.0, 1.5));
        // A final result holding only a space, expected to be dropped rather than shown as a row.
        callbacks.onSentence(service, new ASRCommand.Pipe.Sentence(" ", true, 1.5, 1.6));
        callbacks.onSentence(service, new ASRCommand.Pipe.Sentence("d", false, 2.0, 2.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("abc", "d"), contents());
        // After "abc", s0 replaces the partial "d" and s1 to s359 open new rows, reaching 361; the
        // test expects the trim to leave the last 120, ending with s359.
        for (int i = 0; i < 360; i++) callbacks.onSentence(service, new ASRCommand.Pipe.Sentence("s" + i, true, (double) i, i + 1.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, contents().size());
        assertEquals("s359", contents().get(119));
        // Resets the singleton, since this test starts no recording that teardown could stop.
        RecordingManager.INSTANCE.updateState(RecordingManager.State.STOPPED);
    }

    /** The service dropping to Stopped while recording (a reconnection given up) stops the timer, so the next recording starts a fresh one. */
    @Test
    public void serviceStoppedWhileRecordingStopsTheTimer() {
        TestServer.get();
        RecordingService service = TestServer.recordingService.get();
        RecordingManager.INSTANCE.updateState(RecordingManager.State.INITIALIZING);
        // A timer is expected to exist once the state goes from INITIALIZING to RECORDING.
        RecordingManager.INSTANCE.updateState(RecordingManager.State.RECORDING);
        assertNotNull(RecordingManager.INSTANCE.getTimer());
        // The callback below is expected to act only for the manager's current service, so that
        // service is assigned directly.
        RecordingManager.service = service;
        RecordingManager.INSTANCE.getServiceCallbacks().onStateChanged(service, new RecordingService.ServiceState.Reconnecting(2));
        assertEquals(RecordingManager.State.STOPPED, RecordingManager.state.getValue());
        try {
            assertNull(RecordingManager.INSTANCE.getTimer());
        } finally {
            // Runs even when the assertion fails, so no timer is left running into later tests.
            RecordingManager.INSTANCE.stopTimer();
        }
    }

    /**
     * Texts of the Sentence items in itemsData in order; system messages and any other items are
     * left out.
     */
    private static List<String> contents() {
        List<String> texts = new ArrayList<>();
        for (RecordingManager.TranscriptItem item : RecordingManager.itemsData.getValue()) {
            if (item instanceof RecordingManager.TranscriptItem.Sentence) texts.add(((RecordingManager.TranscriptItem.Sentence) item).getContent());
        }
        return texts;
    }

    /** The server's hint shows only with under 30 minutes left (seconds); its limit stops the recording, with a message. */
    @Test
    public void durationHintAndOverDurationLimitStop() {
        List<String> messages = new ArrayList<>();
        // Collects every system message posted, because the list seen at the end no longer holds
        // them.
        androidx.lifecycle.Observer<List<RecordingManager.TranscriptItem>> observer = items -> {
            for (RecordingManager.TranscriptItem item : items) {
                if (item instanceof RecordingManager.TranscriptItem.SystemMessage) messages.add(((RecordingManager.TranscriptItem.SystemMessage) item).getMessage());
            }
        };
        // 70 s of tone at speed 40 is enough audio to run into a one-minute limit.
        open(pcm(440, 70), 40);
        // a month with no recordings yet: one minute left
        for (Account account : TestServer.get().accounts()) account.transcripts.clear();
        // Registered only after open(), so only messages from this test's recording are collected.
        RecordingManager.itemsData.observeForever(observer);
        TestServer.get().monthlyQuotaMinutes = 1;
        try {
            pressRecord();
            await(() -> RecordingManager.state.getValue() == RecordingManager.State.STOPPED);
        } finally {
            // Resets the shared server's quota even when the wait times out, so other tests keep
            // their minutes.
            TestServer.get().monthlyQuotaMinutes = 600;
            RecordingManager.itemsData.removeObserver(observer);
        }
        // One minute left is expected to show the hint formatted with 1 and 0.
        assertTrue(messages.contains(app.getString(R.string.recording_system_message_duration_hint, 1, 0)));
        // the limit's own message (the STOPPED that follows clears the list at once)
        RecordingManager.INSTANCE.updateState(RecordingManager.State.INITIALIZING);
        RecordingService.RecordingListener callbacks = RecordingManager.INSTANCE.getServiceCallbacks();
        // Both commands go straight to the listener; the assertion below expects only the limit's
        // message in the list afterwards.
        callbacks.onCommand(TestServer.recordingService.get(), new ASRCommand.Notification.DurationHint(3600.0, 1000.0));
        callbacks.onCommand(TestServer.recordingService.get(), new ASRCommand.Notification.OverDurationLimit(120.0));
        shadowOf(Looper.getMainLooper()).idle();
        // 120.0 in the command is expected to appear as 2 in the message, the seconds as whole
        // minutes.
        assertEquals(List.of(new RecordingManager.TranscriptItem.SystemMessage(app.getString(R.string.recording_system_message_over_duration_limit, 2))), RecordingManager.itemsData.getValue());
        // The limit is expected to leave the manager in STOPPING until something moves it on, so
        // the test sets STOPPED itself.
        assertEquals(RecordingManager.State.STOPPING, RecordingManager.state.getValue());
        RecordingManager.INSTANCE.updateState(RecordingManager.State.STOPPED);
    }

    /** A socket that refuses the account shows the auth alert; an unanswered socket URL request the network alert. */
    @Test
    public void authAndNetworkFailuresShowTheirAlerts() {
        open(pcm(0, 1), 20);
        // No monthly minutes is what the doc comment calls a socket that refuses the account.
        TestServer.get().monthlyQuotaMinutes = 0;
        try {
            pressRecord();
            // Both conditions are needed, since the state can reach STOPPED before the alert is
            // shown.
            await(() -> RecordingManager.state.getValue() == RecordingManager.State.STOPPED && alert() != null);
        } finally {
            TestServer.get().monthlyQuotaMinutes = 600;
        }
        assertEquals(Alert.Recording.AuthFailed.INSTANCE.getContent().getMessage(), message(alert()));
        // Dismissed so the later alert() finds the network alert and not this one.
        alert().dismiss();
        // commit() writes at once, so the next press of record already uses the bad token.
        ASRAccountManager.INSTANCE.preferences.edit().putString("ACCOUNT_TOKEN", "not-a-token").commit();
        a.findViewById(R.id.record_fab).performClick();
        await(() -> alert() != null);
        assertEquals(Alert.General.CheckNetwork.INSTANCE.getContent().getMessage(), message(alert()));
        // The expected end is STOPPED once the positive button is pressed.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecordingManager.State.STOPPED, RecordingManager.state.getValue());
    }

    /** The alert dialog showing now on this test's MainActivity, if any. */
    private AlertDialog alert() {
        // Robolectric's shown-dialog list can hold dialogs that belong to other activities, so
        // each dialog's context is unwrapped to check who owns it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            while (c != a && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
            // Only a showing AlertDialog whose unwrapped context is this test's activity counts;
            // the first match wins.
            if (d instanceof AlertDialog && d.isShowing() && c == a) return (AlertDialog) d;
        }
        return null;
    }

    /**
     * Reads the platform message view that AlertDialog fills in.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A new title goes to the server for the session's voice_eid; a blank one, or one the server refuses, is put back. */
    @Test
    public void renameSendsTheTitleAndRevertsBlankOrFailed() {
        record(pcm(440, 1), 20);
        // Both are needed: the session id names the transcript to rename, and the sheet holds the
        // title field.
        await(() -> RecordingManager.sessionId != null && dialog(RecordingDialogFragment.class) != null);
        EditText title = dialog(RecordingDialogFragment.class).getView().findViewById(R.id.recording_dialog_title);
        title.setText("Meeting");
        // Losing focus is what sends the title; the listener is called directly instead of moving
        // focus.
        title.getOnFocusChangeListener().onFocusChange(title, false);
        String eid = RecordingManager.sessionId;
        // Both the server's stored name and the manager's text LiveData have to show the new
        // title.
        await(() -> "Meeting".equals(transcript(eid).name) && "Meeting".equals(RecordingManager.text.getValue()));
        title.setText("  ");
        title.getOnFocusChangeListener().onFocusChange(title, false);
        // A blank title is put back at once, so the check comes straight after the focus change
        // without waiting.
        assertEquals("Meeting", title.getText().toString());
        // An id the server does not know makes it refuse the rename.
        RecordingManager.sessionId = "no-such-eid";
        title.setText("Other");
        title.getOnFocusChangeListener().onFocusChange(title, false);
        // A refused rename comes back asynchronously, so the test waits for the title to revert.
        await(() -> "Meeting".equals(title.getText().toString()));
        assertEquals("Meeting", transcript(eid).name);
        // Puts the real id back before teardown stops the recording.
        RecordingManager.sessionId = eid;
    }

    /** The caption button shows the live sentences full screen; leave returns to the sheet, and the small panel reopens it. */
    @Test
    public void captionModeShowsTheSentencesAndReturns() {
        record(pcm(440, 1.2, 0, 0.8), 20);
        // One tone and one silence give a single final row.
        await(() -> sheet().size() == 1 && sheet().get(0).startsWith("Segment 1: 1.2 s"));
        dialog(RecordingDialogFragment.class).getView().findViewById(R.id.recording_dialog_subtitle_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_dialog_caption, a.getNavController().getCurrentDestination().getId());
        // The caption list has to hold the same sentences, in the same order, as the manager's
        // items.
        await(() -> texts(dialog(CaptionDialogFragment.class).getView(), R.id.caption_sentence_content_text).equals(contents()));
        dialog(CaptionDialogFragment.class).getView().findViewById(R.id.caption_leave_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_dialog_recording, a.getNavController().getCurrentDestination().getId());
        // Closes the recording sheet so the panel click is what opens it again.
        a.getNavController().popBackStack();
        a.findViewById(R.id.recording_panel).performClick();
        assertEquals(R.id.nav_dialog_recording, a.getNavController().getCurrentDestination().getId());
    }

    /** The same caption sheet dismissed and shown again puts its list in the new sheet. */
    @Test
    public void captionSheetShowsAgainAfterDismiss() {
        open(pcm(440, 0.5), 20);
        // One fragment instance is reused, so each show() must build a new dialog and hand it the
        // list.
        CaptionDialogFragment caption = new CaptionDialogFragment();
        for (int shown = 0; shown < 2; shown++) {
            caption.show(a.getSupportFragmentManager(), "caption");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(caption.getDialog().isShowing());
            // The fragment's RecyclerView must be the one inside the dialog now showing, not one
            // left from the previous show.
            assertEquals(caption.getRecyclerView(), caption.getDialog().findViewById(R.id.caption_recycler_view));
            caption.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Stop from the small panel, save → recording.m4a (progress dialog), the picked document receives it. */
    @Test
    public void savePromptConvertsAndWritesThePickedDocument() throws Exception {
        // the device's AAC encoder: Robolectric has none, a pass-through stands for it
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // One second of tone is enough to have something to convert.
        record(pcm(440, 1), 20);
        await(() -> RecordingManager.state.getValue() == RecordingManager.State.RECORDING);
        // Stops from the small panel instead of the sheet's stop button.
        a.findViewById(R.id.recording_panel_stop_btn).performClick();
        await(() -> RecordingManager.state.getValue() == RecordingManager.State.STOPPED);
        shadowOf(Looper.getMainLooper()).idle();
        // The save prompt is expected once the recording has stopped.
        assertEquals(Alert.Recording.Save.INSTANCE.getContent().getMessage(), message(alert()));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult[] picked = {null};
        // Drains the started activities until the create-document request shows up, skipping any
        // other activity the app starts first.
        await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            if (next != null && Intent.ACTION_CREATE_DOCUMENT.equals(next.intent.getAction())) picked[0] = next;
            return picked[0] != null;
        });
        ShadowActivity.IntentForResult pick = picked[0];
        // The request code the app is expected to use for this document request.
        assertEquals(10900, pick.requestCode);
        File target = new File(app.getCacheDir(), "picked.m4a");
        // Answers the picker with a file URI in the cache directory, which stands for the document
        // the user chose.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        File m4a = new File(app.getFilesDir(), "recording.m4a");
        assertTrue(m4a.length() > 0);
        // Equal lengths show that the whole of recording.m4a was written to the picked document.
        assertEquals(m4a.length(), target.length());
    }
}
