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

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Account;
import stubs.server.StoredTranscript;
import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.TestServer;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.await;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.feed;
import static tw.welvivel.Yating.Transcriber.manager.RecordingAudio.pcm;

/** J10..J13 from MainActivity's record button, with the replacement server's live socket. */
@RunWith(RobolectricTestRunner.class)
public class RecordingManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity a;

    @After
    public void stopRecording() {
        if (RecordingManager.state.getValue() != RecordingManager.State.STOPPED) RecordingManager.INSTANCE.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in, opens MainActivity and presses the record button; the service the manager starts runs. */
    private void record(byte[] audio, int speed) {
        Intent main = Flows.signIn();
        feed(audio, speed);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.record_fab).performClick();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        TestServer.recordingService.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    }

    private <T extends Fragment> T dialog(Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        if (view.getId() == id) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        return out;
    }

    private List<String> sheet() {
        return texts(dialog(RecordingDialogFragment.class).getView(), R.id.recording_sentence_content_text);
    }

    private static StoredTranscript transcript(String eid) {
        for (Account account : TestServer.get().accounts()) for (StoredTranscript t : TestServer.get().transcripts(account.sub)) if (t.eid.equals(eid)) return t;
        return null;
    }

    /** J10: record button → live sentences in the sheet (a partial replaces the row, a final opens the next), timer, pause/resume, stop → the transcript completes. */
    @Test
    public void liveRecordingShowsTheServersSentencesAndStops() {
        record(pcm(440, 1.2, 0, 0.8, 300, 1.5, 0, 1.0), 20);
        await(() -> RecordingManager.state.getValue() == RecordingManager.State.RECORDING);
        Notification notification = shadowOf(TestServer.recordingService.get()).getLastForegroundNotification();
        assertEquals("YT_CHANNEL_RECORDING", notification.getChannelId());
        await(() -> sheet().size() == 2 && sheet().get(1).startsWith("Segment 2: 1.5 s"));
        assertTrue(sheet().get(0), sheet().get(0).startsWith("Segment 1: 1.2 s"));
        View view = dialog(RecordingDialogFragment.class).getView();
        TextView time = view.findViewById(R.id.recording_dialog_time_text);
        await(() -> time.getText().toString().matches("[0:]*1"));

        view.findViewById(R.id.recording_dialog_start_pause_button).performClick();
        assertEquals(RecordingManager.State.PAUSED, RecordingManager.state.getValue());
        view.findViewById(R.id.recording_dialog_start_pause_button).performClick();
        assertEquals(RecordingManager.State.RECORDING, RecordingManager.state.getValue());

        String eid = RecordingManager.sessionId;
        view.findViewById(R.id.recording_dialog_stop_button).performClick();
        await(() -> RecordingManager.state.getValue() == RecordingManager.State.STOPPED);
        assertTrue(shadowOf(TestServer.recordingService.get()).isStoppedBySelf());
        await(() -> transcript(eid).state == StoredTranscript.COMPLETED);
        assertEquals(2, transcript(eid).sentences.size());
        assertTrue(new File(app.getFilesDir(), "recording.pcm").length() >= 4.5 * 32000);
    }
}
