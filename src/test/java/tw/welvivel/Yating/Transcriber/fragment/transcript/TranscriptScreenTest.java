/*
 * Runs the transcript screen against the test server. open() signs in, uploads generated PCM
 * through ApiClient and polls the list until the transcript completes. It keeps the server's
 * StoredTranscript record and then navigates MainActivity to TranscriptFragment. Tests then drive
 * playback, the seek bar, search, editing with undo, speaker renames, renaming and deleting. Most
 * of them read the stored record to see what the screen sent back. Two tests build objects alone,
 * without the server: a hashing check and a recycled-row check.
 */
package tw.welvivel.Yating.Transcriber.fragment.transcript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubs.server.StoredTranscript;
import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.TestServer;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.models.BodyQuerySetting;
import tw.welvivel.Yating.Transcriber.models.ResTranscriptInfo;
import tw.welvivel.Yating.Transcriber.models.Transcript;
import tw.welvivel.Yating.Transcriber.models.TranscriptState;
import tw.welvivel.Yating.Transcriber.types.ListType;
import tw.welvivel.Yating.Transcriber.utils.Utils;
import api.ApiClient;

/** A transcript uploaded through the app's client, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TranscriptScreenTest {
    /**
     * Set by open(), and read by the delete test to check where navigation ends.
     */
    private MainActivity activity;

    @After
    public void closeScreen() {
        Flows.closeScreens();
    }
    /**
     * The server's own record of the uploaded transcript, found in open(). Tests poll its fields
     * to see edits arrive.
     */
    private StoredTranscript stored;

    /** Signs in, uploads 8 s of audio (tone, pause, tone, pause) and opens its transcript screen. */
    private TranscriptFragment open() throws Exception {
        Flows.signIn();
        // Short processing steps let the upload complete within open()'s polling window.
        TestServer.get().processingStepMillis = 20;
        String auth = "Bearer " + ASRAccountManager.INSTANCE.getAccountToken();
        // 256000 bytes hold 128000 16-bit samples. For the 8 s the comment gives, that is 16000
        // samples a second.
        byte[] pcm = new byte[256000];
        for (int i = 0; i < 128000; i++) {
            // Each 64000-sample period is a tone for its first 32000 samples and silence for the
            // rest. That gives tone 0–2 s, pause, tone 4–6 s, pause, which the server splits into
            // two sentences.
            short v = (short) (i % 64000 < 32000 ? 8000 * Math.sin(i * 0.17) : 0);
            // Low byte first, then high byte: little-endian 16-bit samples.
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        // The file name "meeting.pcm" becomes the transcript title "meeting", which the first row
        // shows.
        ApiClient.transcriptApi.uploadFile(auth, MultipartBody.Part.createFormData("file-single", "meeting.pcm",
                RequestBody.create(pcm, MediaType.parse("application/octet-stream"))), "zh").execute();
        String id = null;
        // Polls up to 100 times, 50 ms apart (about 5 s), and keeps the last COMPLETED id it sees.
        // The id stays null if nothing completes in time.
        for (int tries = 0; tries < 100 && id == null; tries++) {
            Thread.sleep(50);
            for (Transcript t : ApiClient.transcriptApi.listByType(auth, ListType.ALL.getApiPath(), new BodyQuerySetting(10, 0)).execute().body().getTranscripts()) {
                if (t.getState() == TranscriptState.COMPLETED) id = t.getId();
            }
        }
        // A final copy of id, so the lambda below can capture it.
        String eid = id;
        stored = TestServer.get().transcripts(ASRAccountManager.INSTANCE.getProfile().getSubject()).stream()
                .filter(t -> t.eid.equals(eid)).findFirst().get();
        activity = Flows.startMain(new Intent());
        Bundle args = new Bundle();
        args.putString("id", id);
        activity.getNavController().navigate(R.id.action_nav_list_all_to_transcriptFragment, args);
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Flows.waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof TranscriptFragment);
        TranscriptFragment f = (TranscriptFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Three items: the header row and one row for each of the two sentences.
        Flows.waitFor(() -> f.getTranscriptAdapter().getItemCount() == 3);
        return f;
    }

    /**
     * The list is measured and laid out at 1000×4000 so the holder for the position exists;
     * findViewHolderForAdapterPosition returns null for rows that are not laid out.
     */
    private static View row(TranscriptFragment f, int position) {
        RecyclerView list = f.getRecyclerView().getValue();
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
        return f.getRecyclerView().getValue().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * An adapter index, so 1 is the first sentence and 2 the second, since 0 is the header.
     */
    private static int focused(TranscriptFragment f) {
        return f.getViewModel().getValue().getCurrentSentenceAdapterIndex().getValue();
    }

    @Test
    public void showsTheTranscriptAndPlaysItsAudio() throws Exception {
        TranscriptFragment f = open();
        assertEquals("meeting", ((TextView) row(f, 0).findViewById(R.id.transcript_header_title_text)).getText().toString());
        assertTrue(((TextView) row(f, 2).findViewById(R.id.transcript_sentence_content_text)).getText().toString().startsWith("Segment 2"));
        // The player is joined to the transcript's audio from the server.
        Flows.waitFor(() -> f.getPlayer().getValue().prepared);
        View view = f.getView();
        View play = view.findViewById(R.id.media_panel_play_pause_button);
        // While it plays, the position timer's thread reads the player: nothing may throw there.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        play.performClick();
        Flows.waitFor(() -> f.getPlayer().getValue().player.isPlaying());
        play.performClick();
        assertFalse(f.getPlayer().getValue().player.isPlaying());
        // Forward moves focus from the first sentence to the second, and backward moves it back.
        view.findViewById(R.id.media_panel_forward_button).performClick();
        Flows.waitFor(() -> focused(f) == 2);
        view.findViewById(R.id.media_panel_backward_button).performClick();
        Flows.waitFor(() -> focused(f) == 1);
        row(f, 2).performClick();
        // A tap on the second sentence seeks to its start. That start is at or after 4000 ms,
        // where the second tone begins (sample 64000 at 16000 a second).
        Flows.waitFor(() -> focused(f) == 2 && f.getPlayer().getValue().player.getCurrentPosition() >= 4000);
        // Played to the end (the test's audio sink takes the samples at once), it rewinds to 0.
        play.performClick();
        Flows.waitFor(() -> focused(f) == 1 && !f.getPlayer().getValue().player.isPlaying());
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(List.of(), uncaught);
    }

    /** While the user drags the seek bar, the play button shows the time under the thumb. */
    @Test
    public void draggingTheSeekBarShowsItsTimeOnTheButton() throws Exception {
        TranscriptFragment f = open();
        Flows.waitFor(() -> f.getPlayer().getValue().prepared);
        SeekBar bar = f.getView().findViewById(R.id.media_panel_seek_bar);
        TextView button = f.getView().findViewById(R.id.media_panel_play_pause_button);
        // Exact specs give the bar a real width of 1000 px, which the touch positions below rely
        // on.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // The move to x=600 while still pressed is a drag, which must put at least 1000 ms of
        // progress under the thumb.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 600, 50, 0));
        assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 1000);
        // The button shows the thumb's time in whole seconds, formatted like the other durations.
        assertEquals(Utils.formatDuration(bar.getProgress() / 1000, false), button.getText().toString());
        // Lifts the finger so the drag ends.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 600, 50, 0));
    }

    /** An error code the server sends with a message and no reason can still be hashed (a set, a map key). */
    @Test
    public void anErrorCodeWithoutAReasonHashes() {
        // The errorCode object has a message but no reason field.
        ResTranscriptInfo response = new Gson().fromJson("{\"success\":false,\"errorCode\":{\"message\":\"not found\"}}", ResTranscriptInfo.class);
        assertTrue(new HashSet<>(List.of(response.getErrorCode())).contains(response.getErrorCode()));
    }

    @Test
    public void searchCountsAndStepsThroughHits() throws Exception {
        TranscriptFragment f = open();
        f.onOptionsItemSelected(new RoboMenuItem(R.id.transcript_option_search));
        f.getKeywordText().getValue().setText("Segment");
        // Runs the search posted by the text change before the result label is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView result = f.getView().findViewById(R.id.toolbar_search_result_text);
        // After typing "Segment", the label shows hit 2 of 2 hits, one in each sentence.
        assertEquals(f.getString(R.string.transcript_search_result, 2, 2), result.getText().toString());
        // Previous steps back to hit 1, which also moves focus to the first sentence.
        f.getView().findViewById(R.id.toolbar_search_prev_button).performClick();
        Flows.waitFor(() -> focused(f) == 1);
        assertEquals(f.getString(R.string.transcript_search_result, 1, 2), result.getText().toString());
        f.getView().findViewById(R.id.toolbar_search_end_button).performClick();
        // Ending the search puts the view model back in Idle.
        assertEquals(TranscriptViewModel.State.Idle.INSTANCE, f.getViewModel().getValue().getState().getValue());
    }

    @Test
    public void editingSendsChangesWithUndoAndRenamesSpeakers() throws Exception {
        TranscriptFragment f = open();
        f.onOptionsItemSelected(new RoboMenuItem(R.id.transcript_option_edit));
        Flows.waitFor(() -> f.getViewModel().getValue().getState().getValue() instanceof TranscriptViewModel.State.Editing);
        EditText content = row(f, 1).findViewById(R.id.transcript_sentence_content_text);
        content.setText("Hello there");
        // Losing focus is what sends a sentence edit, so the listener is called directly to
        // trigger it.
        content.getOnFocusChangeListener().onFocusChange(content, false);
        // Row 1 holds the first sentence, so the edit shows up at index 0 of the server's list.
        Flows.waitFor(() -> stored.sentences.get(0).content.equals("Hello there"));
        f.getView().findViewById(R.id.editing_panel_undo_button).performClick();
        // Undo sends the original "Segment 1…" text back to the server.
        Flows.waitFor(() -> stored.sentences.get(0).content.startsWith("Segment 1"));
        // Renaming the second sentence's speaker to the first one's name moves it to that speaker.
        EditText speaker = row(f, 2).findViewById(R.id.transcript_sentence_speaker_text);
        speaker.setText("Alice");
        speaker.getOnFocusChangeListener().onFocusChange(speaker, false);
        // The check goes through the sentence's speakerId into the speakers map, so it passes only
        // if the sentence now points at the speaker named Alice.
        Flows.waitFor(() -> "Alice".equals(stored.speakers.get(stored.sentences.get(1).speakerId)));
        f.getView().findViewById(R.id.editing_panel_done_button).performClick();
        // Done leaves editing and returns the view model to Idle.
        Flows.waitFor(() -> f.getViewModel().getValue().getState().getValue() == TranscriptViewModel.State.Idle.INSTANCE);
    }

    /** Moving on from an edited sentence to the next sends the edit once, so "saved" shows once. */
    @Test
    public void editThenNextSentenceSendsTheEditOnce() throws Exception {
        TranscriptFragment f = open();
        f.onOptionsItemSelected(new RoboMenuItem(R.id.transcript_option_edit));
        Flows.waitFor(() -> f.getViewModel().getValue().getState().getValue() instanceof TranscriptViewModel.State.Editing);
        List<TranscriptViewModel.SavingState> states = new ArrayList<>();
        // observeForever delivers the current value at once, which is why the expected list starts
        // with DONE.
        f.getViewModel().getValue().getSavingState().observeForever(states::add);
        EditText content = row(f, 1).findViewById(R.id.transcript_sentence_content_text);
        EditText next = row(f, 2).findViewById(R.id.transcript_sentence_content_text);
        content.setText("Hello there");
        content.getOnFocusChangeListener().onFocusChange(content, false);
        // The next sentence gains focus right after the first loses it, which is the case where
        // the edit could be sent twice.
        next.getOnFocusChangeListener().onFocusChange(next, true);
        Flows.waitFor(() -> stored.sentences.get(0).content.equals("Hello there") && states.size() >= 4);
        // Keeps the looper running for about a second, so any late extra SAVING or DONE would land
        // in the list before the check.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TranscriptViewModel.SavingState saving = TranscriptViewModel.SavingState.SAVING, done = TranscriptViewModel.SavingState.DONE;
        // One round is expected: the initial DONE, two SAVING values and one final DONE. A second
        // send would add more values.
        assertEquals(List.of(done, saving, saving, done), states);
    }

    /** A sentence row bound again to another sentence (scrolling recycles rows) keeps one text watcher. */
    @Test
    public void reboundSentenceRowKeepsOneTextWatcher() {
        // The holder is built straight from a new adapter on the application context, without a
        // fragment or server.
        TranscriptAdapter.SentenceViewHolder holder = (TranscriptAdapter.SentenceViewHolder) new TranscriptAdapter().onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), TranscriptAdapter.ViewType.SENTENCE.viewType);
        holder.bind(new TranscriptViewModel.ListItem.Sentence("Alice", 0, "00:00", "One", "", true, false));
        // Counts the watchers after the first bind, so a second bind must add none.
        int watchers = shadowOf(holder.contentText).getWatchers().size();
        holder.bind(new TranscriptViewModel.ListItem.Sentence("Bob", 2000, "00:02", "Two", "", true, false));
        assertEquals(watchers, shadowOf(holder.contentText).getWatchers().size());
    }

    @Test
    public void renameAndDeleteFromTheScreen() throws Exception {
        TranscriptFragment f = open();
        EditText title = row(f, 0).findViewById(R.id.transcript_header_title_text);
        title.setText("Weekly");
        // Losing focus on the header title sends the rename.
        title.getOnFocusChangeListener().onFocusChange(title, false);
        Flows.waitFor(() -> "Weekly".equals(stored.name));
        f.onOptionsItemSelected(new RoboMenuItem(R.id.transcript_option_delete));
        // Delete first asks for confirmation, and the positive button carries it out.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before waiting for the server.
        shadowOf(Looper.getMainLooper()).idle();
        Flows.waitFor(stored::isDeleted);
        // After the server marks the transcript deleted, the screen returns to the all-transcripts
        // list.
        assertEquals(R.id.nav_list_all, activity.getNavController().getCurrentDestination().getId());
    }
}
