/*
 * Exercises RecordingService by itself under Robolectric, against the replacement server's socket,
 * with a listener written in the test that stands in for RecordingManager. connect() grants the
 * microphone, installs the listener, sets the output file, socket URL and auth info, and then asks
 * for Connecting; the listener records every state change, the first loud volume, command names
 * and errors as strings in events, and keeps every sentence. Tests then wait on those lists, on
 * the service state, and on the transcript the server stored under the eid that the auth callback
 * handed back.
 */
package tw.welvivel.Yating.Transcriber.manager;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoredTranscript;
import tw.welvivel.Yating.Controller.Asr.ASRCommand;
import tw.welvivel.Yating.Controller.Asr.ASRWebSocket;
import tw.welvivel.Yating.Transcriber.TestServer;
import tw.welvivel.Yating.Transcriber.service.RecordingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.await;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.feed;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.pcm;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.signIn;

/** RecordingService with the replacement server's live socket; the listener is what RecordingManager gets. */
@RunWith(RobolectricTestRunner.class)
public class RecordingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered log: "old>new" for each state change, "volume" once, command class names and error
     * names.
     */
    private final List<String> events = new ArrayList<>();
    private final List<ASRCommand.Pipe.Sentence> sentences = new ArrayList<>();

    private RecordingService connect(String url, String token, String[] eid) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordingService service = Robolectric.setupService(RecordingService.class);
        service.setListener(new RecordingService.RecordingListener() {
            public void onStateChanged(RecordingService s, RecordingService.ServiceState old) {
                // Only the state before the change is passed in, so the new one is read from the
                // service.
                events.add(old + ">" + s.getState());
                // RecordingManager starts the recorder once the socket is ready (STANDBY)
                if (old == RecordingService.ServiceState.Connecting.INSTANCE && s.getState() == RecordingService.ServiceState.Recording.INSTANCE) s.start();
            }
            public void onVolumeChanged(RecordingService s, double volume) {
                // Logged once, the first time the level goes over 50, so the test only learns that
                // the tone was heard.
                if (!events.contains("volume") && volume > 50) events.add("volume");
            }
            public void onCommand(RecordingService s, ASRCommand.Notification command) {
                events.add(command.getClass().getSimpleName());
            }
            public void onSentence(RecordingService s, ASRCommand.Pipe.Sentence sentence) {
                sentences.add(sentence);
            }
            public void onError(RecordingService s, RecordingService.ASRServiceError error) {
                events.add(error.name());
            }
        });
        service.setFileOutputStream(app.openFileOutput("recording.pcm", Context.MODE_PRIVATE));
        service.setWebSocketUrl(url);
        // The callback puts the server's eid into the caller's one-element array so the test can
        // find the transcript later.
        service.setWebSocketAuthInfo(new ASRWebSocket.AuthInfo(token, "Live test", e -> { eid[0] = e; return kotlin.Unit.INSTANCE; }));
        // Asking for Connecting is what starts everything; with no listener, file, URL or auth set
        // beforehand, the service would have nothing to run with.
        service.requestState(RecordingService.ServiceState.Connecting.INSTANCE);
        return service;
    }

    /** The recorder's PCM chunks stream to the socket, the server's partial and final sentences come back with times, stop completes the transcript. */
    @Test
    public void streamsTheRecordingAndReportsTheServersSentences() throws Exception {
        String[] eid = {null};
        feed(pcm(440, 1.2, 0, 0.8, 300, 1.5, 0, 1.0), 20);
        // Signs in a fresh account so this test's transcripts are the only ones under
        // "rec-service".
        RecordingService service = connect(TestServer.get().asrUrl(), signIn("rec-service"), eid);
        await(() -> sentences.size() > 0 && sentences.get(sentences.size() - 1).getText().startsWith("Segment 2: 1.5 s"));
        // Only the first three events are checked in order; commands and volume come later in any
        // order.
        assertEquals(List.of("Stopped>Connecting", "Connecting>Recording", "Recording>Recognizing"), events.subList(0, 3));
        assertTrue(events.contains("Started") && events.contains("volume"));
        ASRCommand.Pipe.Sentence first = sentences.get(0), firstFinal = null;
        for (ASRCommand.Pipe.Sentence s : sentences) if (firstFinal == null && s.isFinalized()) firstFinal = s;
        // The first result is expected to be a partial covering half a second of the first tone.
        assertTrue(first.getText().startsWith("Segment 1: 0.5 s") && !first.isFinalized());
        assertTrue(firstFinal.getText().startsWith("Segment 1: 1.2 s"));
        // The first final result is expected to end at 1.2 s, within 0.05, where the first tone
        // ends.
        assertEquals(1.2, firstFinal.getEndTime(), 0.05);

        service.stop();
        await(() -> service.getState() == RecordingService.ServiceState.Stopped.INSTANCE);
        assertTrue(shadowOf(service).isStoppedBySelf());
        StoredTranscript transcript = null;
        for (StoredTranscript t : TestServer.get().transcripts("rec-service")) if (t.eid.equals(eid[0])) transcript = t;
        assertEquals("Live test", transcript.name);
        assertEquals(StoredTranscript.COMPLETED, transcript.state);
        assertEquals(2, transcript.sentences.size());
        // everything recorded went to recording.pcm and to the server (which keeps it as the transcript's audio)
        long bytes = new File(app.getFilesDir(), "recording.pcm").length();
        // 4.0 s is 128 000 bytes at 32 000 bytes a second; the lower bound allows for recording
        // that stopped slightly early.
        assertTrue(bytes >= 4.0 * 32000);
        // The file length in seconds and the server's stored duration have to agree within 1.5 s.
        assertEquals(bytes / 32000.0, transcript.duration, 1.5);
    }

    /** A refused token ends in AuthenticationFailed, an unreachable socket in NetworkUnreachable; either way the service stops. */
    @Test
    public void authAndNetworkFailuresStopTheService() throws Exception {
        String[] eid = {null};
        // Each case pairs a socket URL with the error it should cause: the live server refuses the
        // bad token, and the second URL is expected not to be reachable.
        String[][] cases = {{TestServer.get().asrUrl(), "AuthenticationFailed"}, {"ws://127.0.0.1:9/asr/ws", "NetworkUnreachable"}};
        for (String[] c : cases) {
            // Cleared for each case, since the whole list is compared exactly.
            events.clear();
            feed(pcm(0, 1), 20);
            RecordingService service = connect(c[0], "not-a-token", eid);
            await(() -> service.getState() == RecordingService.ServiceState.Stopped.INSTANCE);
            // Exactly three events are expected: the service goes to Connecting, reports the
            // error, and falls back to Stopped without ever recording.
            assertEquals(List.of("Stopped>Connecting", c[1], "Connecting>Stopped"), events);
        }
    }
}
