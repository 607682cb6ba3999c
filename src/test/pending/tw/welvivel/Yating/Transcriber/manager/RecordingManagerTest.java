package tw.welvivel.Yating.Transcriber.manager;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;
import stubs.server.StoredTranscript;
import tw.welvivel.Yating.Controller.Asr.ASRCommand;
import tw.welvivel.Yating.Controller.Asr.ASRWebSocket;
import tw.welvivel.Yating.Transcriber.TestServer;
import tw.welvivel.Yating.Transcriber.service.RecordingService;
import app.recording.listener.TitleFocusChangeListener;
import transcriber.ui.handlers.RecordingControlListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.await;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.feed;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.pcm;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.signIn;

@RunWith(RobolectricTestRunner.class)
public class RecordingManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopRecording() {
        if (RecordingManager.state.getValue() != RecordingManager.State.STOPPED) RecordingManager.INSTANCE.reset();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private RecordingService start(String sub, byte[] audio, int speed) throws Exception {
        String token = signIn(sub);
        app.getSharedPreferences("YTAccount", Context.MODE_PRIVATE).edit().putString("ACCOUNT_TOKEN", token).commit();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        feed(audio, speed);
        RecordingService service = Robolectric.setupService(RecordingService.class);
        RecordingManager.INSTANCE.prepare(service, app.openFileOutput("recording.pcm", Context.MODE_PRIVATE));
        return service;
    }

    private static List<String> sentences() {
        List<String> texts = new ArrayList<>();
        for (RecordingManager.TranscriptItem item : RecordingManager.itemsData.getValue()) {
            if (item instanceof RecordingManager.TranscriptItem.Sentence) texts.add(((RecordingManager.TranscriptItem.Sentence) item).getContent());
        }
        return texts;
    }

    /** J10: prepare asks for the socket, the service records, streams and shows the server's sentences; stop completes the transcript. */
    @Test
    public void liveRecordingStreamsAudioAndShowsTheServersSentences() throws Exception {
        RecordingService service = start("rec-live", pcm(440, 1.2, 0, 0.8, 300, 1.5, 0, 1.0), 20);
        await(() -> RecordingManager.state.getValue() == RecordingManager.State.RECORDING);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("YT_CHANNEL_RECORDING", notification.getChannelId());
        await(() -> sentences().size() == 2 && sentences().get(1).startsWith("Segment 2: 1.5 s"));
        // each partial replaced the one before it: one row per segment, in order
        assertTrue(sentences().get(0), sentences().get(0).startsWith("Segment 1: 1.2 s"));
        assertTrue(sentences().get(1).startsWith("Segment 2: "));
        assertTrue(RecordingManager.volume.getValue() > 50);
        String eid = RecordingManager.sessionId;
        assertNotNull(eid);

        RecordingManager.INSTANCE.stop();
        await(() -> RecordingManager.state.getValue() == RecordingManager.State.STOPPED);
        assertTrue(shadowOf(service).isStoppedBySelf());
        StoredTranscript transcript = null;
        for (StoredTranscript t : TestServer.get().transcripts("rec-live")) if (t.eid.equals(eid)) transcript = t;
        assertEquals(StoredTranscript.COMPLETED, transcript.state);
        assertEquals(2, transcript.sentences.size());
        long bytes = new File(app.getFilesDir(), "recording.pcm").length();
        assertTrue(bytes >= 4.5 * 32000);
        assertTrue(transcript.duration >= 4);
    }

    /** A partial result replaces the last sentence, a final one lets the next start a new row, a blank final is skipped; over 360 rows keep the last 120. */
    @Test
    public void sentencesMergeAndTheListIsTrimmed() {
        RecordingService service = Robolectric.setupService(RecordingService.class);
        RecordingManager.INSTANCE.updateState(RecordingManager.State.INITIALIZING);
        RecordingService.RecordingListener callbacks = RecordingManager.serviceCallbacks;
        callbacks.onSentence(service, new ASRCommand.Pipe.Sentence("a", false, 0.0, 0.5));
        callbacks.onSentence(service, new ASRCommand.Pipe.Sentence("ab", false, 0.0, 1.0));
        callbacks.onSentence(service, new ASRCommand.Pipe.Sentence("abc", true, 0.0, 1.5));
        callbacks.onSentence(service, new ASRCommand.Pipe.Sentence(" ", true, 1.5, 1.6));
        callbacks.onSentence(service, new ASRCommand.Pipe.Sentence("d", false, 2.0, 2.5));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("abc", "d"), sentences());

        for (int i = 0; i < 360; i++) callbacks.onSentence(service, new ASRCommand.Pipe.Sentence("s" + i, true, i, i + 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> texts = sentences();
        assertEquals(120, texts.size());
        assertEquals("s359", texts.get(119));
        RecordingManager.INSTANCE.updateState(RecordingManager.State.STOPPED);
    }

    /** The server's hint shows only with under 30 minutes left; its limit adds a message and stops the recording. */
    @Test
    public void durationHintAndOverDurationLimitStop() throws Exception {
        ReplacementServer server = TestServer.get();
        int quota = server.monthlyQuotaMinutes;
        server.monthlyQuotaMinutes = 1;
        List<String> messages = new ArrayList<>();
        androidx.lifecycle.Observer<List<RecordingManager.TranscriptItem>> observer = items -> {
            for (RecordingManager.TranscriptItem item : items) {
                if (item instanceof RecordingManager.TranscriptItem.SystemMessage && !messages.contains(((RecordingManager.TranscriptItem.SystemMessage) item).getMessage())) {
                    messages.add(((RecordingManager.TranscriptItem.SystemMessage) item).getMessage());
                }
            }
        };
        RecordingManager.itemsData.observeForever(observer);
        try {
            RecordingService service = start("rec-limit", pcm(440, 70), 40);
            await(() -> RecordingManager.state.getValue() == RecordingManager.State.STOPPED && messages.size() == 2);
            assertEquals(app.getString(tw.welvivel.Yating.Transcriber.R.string.recording_system_message_duration_hint, 1, 0), messages.get(0));
            assertEquals(app.getString(tw.welvivel.Yating.Transcriber.R.string.recording_system_message_over_duration_limit, 1), messages.get(1));
            assertTrue(shadowOf(service).isStoppedBySelf());
        } finally {
            RecordingManager.itemsData.removeObserver(observer);
            server.monthlyQuotaMinutes = quota;
        }
        RecordingService service = Robolectric.setupService(RecordingService.class);
        RecordingManager.INSTANCE.updateState(RecordingManager.State.INITIALIZING);
        RecordingManager.serviceCallbacks.onCommand(service, new ASRCommand.Notification.DurationHint(10800.0, 600.0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(RecordingManager.itemsData.getValue().isEmpty());
        RecordingManager.INSTANCE.updateState(RecordingManager.State.STOPPED);
    }

    /** A refused token reports AuthenticationFailed, an unreachable socket NetworkUnreachable; both stop the service. */
    @Test
    public void authAndNetworkFailuresReachTheErrorListener() {
        List<RecordingService.ASRServiceError> errors = new ArrayList<>();
        RecordingManager.errorListener = errors::add;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String[] urls = {TestServer.get().asrUrl(), "ws://127.0.0.1:9/asr/ws"};
        for (String url : urls) {
            RecordingService service = Robolectric.setupService(RecordingService.class);
            RecordingManager.service = service;
            service.setListener(RecordingManager.serviceCallbacks);
            RecordingManager.INSTANCE.updateState(RecordingManager.State.INITIALIZING);
            service.setWebSocketUrl(url);
            service.setWebSocketAuthInfo(new ASRWebSocket.AuthInfo("not-a-token", "", eid -> kotlin.Unit.INSTANCE));
            service.requestState(RecordingService.ServiceState.Connecting.INSTANCE);
            await(() -> RecordingManager.state.getValue() == RecordingManager.State.STOPPED);
        }
        RecordingManager.errorListener = null;
        assertEquals(List.of(RecordingService.ASRServiceError.AuthenticationFailed, RecordingService.ASRServiceError.NetworkUnreachable), errors);
    }

    /** Pause sends an empty frame (the server closes the open sentence, so the tone after resume is a new one); resume goes on. */
    @Test
    public void pauseSendsAnEmptyFrameAndResumeGoesOn() throws Exception {
        start("rec-pause", pcm(440, 6), 4);
        await(() -> RecordingManager.state.getValue() == RecordingManager.State.RECORDING && sentences().size() == 1);
        RecordingControlListener.RECORDING.onClick(null);
        assertEquals(RecordingManager.State.PAUSED, RecordingManager.state.getValue());
        RecordingControlListener.RECORDING.onClick(null);
        assertEquals(RecordingManager.State.RECORDING, RecordingManager.state.getValue());
        await(() -> sentences().size() == 2 && sentences().get(1).startsWith("Segment 2: "));
        assertTrue(sentences().get(0).startsWith("Segment 1: "));
    }

    /** J11: a new title is sent for the session's voice_eid; a blank title is put back, and a refused rename keeps the old one. */
    @Test
    public void renameSendsTheTitleAndRevertsBlankOrFailed() throws Exception {
        start("rec-title", pcm(440, 1), 20);
        await(() -> RecordingManager.sessionId != null);
        android.widget.EditText title = new android.widget.EditText(app);
        TitleFocusChangeListener listener = new TitleFocusChangeListener(title);
        RecordingManager.mutableText.setValue("Old");
        title.setText("  ");
        listener.onFocusChange(title, false);
        assertEquals("Old", title.getText().toString());
        title.setText("Meeting");
        listener.onFocusChange(title, false);
        await(() -> "Meeting".equals(RecordingManager.text.getValue()));
        String eid = RecordingManager.sessionId;
        StoredTranscript transcript = null;
        for (StoredTranscript t : TestServer.get().transcripts("rec-title")) if (t.eid.equals(eid)) transcript = t;
        assertEquals("Meeting", transcript.name);
        RecordingManager.sessionId = "no-such-eid";
        title.setText("Other");
        listener.onFocusChange(title, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        await(() -> "Meeting".equals(RecordingManager.text.getValue()));
        assertEquals("Meeting", transcript.name);
        RecordingManager.sessionId = eid;
    }
}
