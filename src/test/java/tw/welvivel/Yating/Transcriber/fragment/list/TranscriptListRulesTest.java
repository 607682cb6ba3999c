/*
 * Checks how list cards and the list poll behave, under Robolectric. Transcripts are built from
 * JSON with Gson and bound into a TranscriptListAdapter view holder. Each card's tab labels, its
 * state or days-left text and that text's colour are then compared with the app's string
 * resources. The poll test calls TranscriptListCallback directly and reads the main looper's
 * queue. The queue is fed by the handler and retry count that the TranscriptDataManager singleton
 * shares, so the test resets that count before it starts.
 */
package tw.welvivel.Yating.Transcriber.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tw.welvivel.Yating.Transcriber.App;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.manager.TranscriptListCallback;
import tw.welvivel.Yating.Transcriber.models.Transcript;
import tw.welvivel.Yating.Transcriber.models.events.AppStatusChangeEvent;

/** Rules under the list: swipe tabs and texts per state, days left and its colour, the poll's back-off and its pause. */
@RunWith(RobolectricTestRunner.class)
public class TranscriptListRulesTest {

    /**
     * The eid joins state and owner, so each combination gets its own id. The progress object is
     * added only when progress is non-null. The days-left test passes dtime as epoch seconds to
     * get a card in the trash, and every other call passes 0.
     */
    private static Transcript transcript(String state, boolean owner, String progress, long dtime) {
        String json = "{\"eid\":\"e" + state + owner + "\",\"state\":\"" + state + "\",\"is_owner\":" + owner
                + ",\"meta\":{\"duration\":65,\"displayName\":\"Talk\"},\"tags\":[],\"ctime\":1700000000,\"dtime\":" + dtime
                + (progress == null ? "" : ",\"progress\":{\"isRetry\":false,\"progress\":" + progress + ",\"state\":\"1\"}") + "}";
        return new Gson().fromJson(json, Transcript.class);
    }

    /** Binds one card and returns its tab labels, then its state (or days-left) text and colour. */
    private static List<String> bind(Transcript t) {
        TranscriptListAdapter adapter = new TranscriptListAdapter();
        // The parent is a bare FrameLayout on the app context, and the TRANSCRIPT view type makes
        // the adapter return a TranscriptViewHolder, so the cast holds.
        TranscriptListAdapter.TranscriptViewHolder holder = (TranscriptListAdapter.TranscriptViewHolder)
                adapter.onCreateViewHolder(new FrameLayout(App.getInstance()), TranscriptListAdapter.ViewType.TRANSCRIPT.getViewTypeValue());
        holder.bind(new TranscriptListViewModel.ListItem.TranscriptItem(t));
        List<String> out = new ArrayList<>();
        LinearLayout tabs = holder.getTabsLayout();
        // Collects the R.id.text label of every tab child in layout order, so the assertions also
        // check the order of the tabs.
        for (int i = 0; i < tabs.getChildCount(); i++) out.add(((TextView) tabs.getChildAt(i).findViewById(R.id.text)).getText().toString());
        // A card in the trash reports its day-count text instead of its state text, so the last
        // two entries of the list come from whichever of the two is shown.
        TextView shown = t.isDeleted() ? holder.getDeleteDayCountText() : holder.getStateText();
        out.add(shown.getText().toString());
        out.add(shown.getCurrentTextColor() == ContextCompat.getColor(App.getInstance(), R.color.red) ? "red" : "plain");
        return out;
    }

    /**
     * Formats through the app's resources, so expected texts match whatever locale the test runs
     * in.
     */
    private static String s(int id, Object... args) {
        return App.getInstance().getString(id, args);
    }

    @Test
    public void tabsAndTextFollowTheState() {
        // State "0" offers only Cancel. State "1" puts the progress value (50) into the processing
        // text. State "2" offers Export, plus Delete only for the owner. State "4" offers Delete
        // only to the owner and no tab at all to others.
        assertEquals(List.of(s(R.string.cancel), s(R.string.transcript_state_pending), "plain"), bind(transcript("0", true, null, 0)));
        assertEquals(List.of(s(R.string.cancel), s(R.string.transcript_state_processing_recognizing, 50), "plain"), bind(transcript("1", true, "50", 0)));
        assertEquals(List.of(s(R.string.export), s(R.string.delete), s(R.string.transcript_state_completed), "plain"), bind(transcript("2", true, null, 0)));
        assertEquals(List.of(s(R.string.export), s(R.string.transcript_state_completed), "plain"), bind(transcript("2", false, null, 0)));
        assertEquals(List.of(s(R.string.delete), s(R.string.transcript_state_failed), "plain"), bind(transcript("4", true, null, 0)));
        assertEquals(List.of(s(R.string.transcript_state_failed), "plain"), bind(transcript("4", false, null, 0)));
    }

    @Test
    public void trashShowsDaysLeftRedFromFive() {
        // Divided by 1000 because dtime is in seconds.
        long now = System.currentTimeMillis() / 1000;
        // Two days and a minute gone leaves 27 days, and 24 days and a minute leaves 5. These
        // numbers fit a 30-day window counted in whole days and rounded down. After 40 days the
        // text switches to the separate "zero" string.
        assertEquals(List.of(s(R.string.restore), s(R.string.delete), s(R.string.list_delete_day_count, 27), "plain"), bind(transcript("2", true, null, now - 2 * 86400 - 60)));
        assertEquals(s(R.string.list_delete_day_count, 5), bind(transcript("2", true, null, now - 24 * 86400 - 60)).get(2));
        assertEquals("red", bind(transcript("2", true, null, now - 24 * 86400 - 60)).get(3));
        assertEquals(s(R.string.list_delete_day_count_zero), bind(transcript("2", true, null, now - 40 * 86400)).get(2));
    }

    /** A transcript without meta (the constructor takes a null one) hashes, as sets and the list's data-class rows do. */
    @Test
    public void transcriptWithoutMetaHashes() {
        // This JSON has no meta key, so the transcript is parsed with its meta missing.
        String json = "{\"eid\":\"e1\",\"state\":\"2\",\"is_owner\":true,\"owner_id\":\"o1\",\"owner\":{\"picture\":\"p\",\"email\":\"a@b\",\"name\":\"A\"},\"tags\":[],\"ctime\":1700000000}";
        Transcript t = new Gson().fromJson(json, Transcript.class);
        // The two objects are parsed separately, so the set comparison only passes if equals and
        // hashCode agree and neither throws with meta absent.
        assertEquals(java.util.Set.of(t), new java.util.HashSet<>(List.of(new Gson().fromJson(json, Transcript.class))));
    }

    /** A failed poll retries after 10, 20, 30 s and stops at the fourth; going to the background drops what is pending. */
    @Test
    public void pollBacksOffAndPausesInBackground() {
        TranscriptListCallback callback = new TranscriptListCallback();
        // The retry count lives on a singleton, so it is reset to keep other tests from shifting
        // the delays.
        TranscriptDataManager.INSTANCE.setRetryCount(0);
        for (long expected : new long[]{10_000, 20_000, 30_000}) {
            callback.onFailure(api.ApiClient.transcriptApi.listFiltered("x", null), new java.io.IOException("down"));
            // The delay is the next queued task's time minus the current uptime. Failures 1, 2 and
            // 3 give 10, 20 and 30 s, a step of 10 s per attempt.
            assertEquals(expected, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
            // Clears the handler so the next measurement sees only the task that the next failure
            // posts.
            TranscriptDataManager.INSTANCE.getHandler().removeCallbacksAndMessages(null);
        }
        callback.onFailure(api.ApiClient.transcriptApi.listFiltered("x", null), new java.io.IOException("down"));
        // A next-task time of 0 means the queue is empty, so the fourth failure posts no retry.
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        assertEquals(4, TranscriptDataManager.INSTANCE.getRetryCount());
        callback.onFailure(api.ApiClient.transcriptApi.listFiltered("x", null), new java.io.IOException("down"));
        TranscriptDataManager.INSTANCE.setRetryCount(0);
        // A successful answer, even with a null body, queues the regular poll 10 s later once the
        // count is back at 0.
        callback.onResponse(api.ApiClient.transcriptApi.listFiltered("x", null), retrofit2.Response.success(null));
        assertEquals(10_000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
        EventBus.getDefault().post(new AppStatusChangeEvent(App.Status.BACKGROUND));
        // The BACKGROUND event empties the queue, dropping the poll that was pending.
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }
}
