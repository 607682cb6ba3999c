/*
 * Click handler for two buttons of a recording dialog, chosen by type. Type 0 logs a caption-open
 * analytics event and navigates to the caption dialog; any other value logs a scroll-button event
 * and scrolls the transcript to its bottom. Both paths build a tracking event and send it through
 * the shared Amplitude client only when its event type is non-empty, then act on the fragment held
 * since construction. The scroll path moves the nested scroll view at once, then posts a retry
 * task on the main looper that runs 200 ms later.
 */
package app.recording.listener;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.navigation.fragment.NavHostFragment;

import org.json.JSONObject;

import app.transport.LayoutRetryTask;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment;
import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.ScrollOffsetCalculator;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Utils;

public final class RecordingButtonClickListener implements View.OnClickListener {

    public final int type;

    public final RecordingDialogFragment fragment;

    @Override
    public final void onClick(View view) {
        // Set only when the event type passes the emptiness check; otherwise an error is logged
        // and the event is skipped.
        boolean ready = false;
        switch (type) {
            case 0:
                {
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    TrackingEvent event = new TrackingEvent.Recording.OnCaptionOpen();
                    AmplitudeClient client = Amplitude.getInstance();
                    String eventType = event.getEventType();
                    JSONObject properties = event.getEventProperties();
                    // The timestamp is taken before the check and passed to logEvent as the event
                    // time.
                    long currentTimeMillis = System.currentTimeMillis();
                    if (Utils.isEmptyString(eventType)) {
                        Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                    } else {
                        ready = true;
                    }
                    if (ready) {
                        client.logEvent(eventType, properties, null, currentTimeMillis, false);
                    }
                    // Navigation happens whether or not the event was logged.
                    NavHostFragment.findNavController(fragment).navigate(R.id.nav_dialog_caption, null, null);
                    return;
                }
            default:
                {
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    TrackingEvent event = new TrackingEvent.Recording.OnScrollButtonClick(TrackingEvent.Page.RECORDING);
                    AmplitudeClient client = Amplitude.getInstance();
                    String eventType = event.getEventType();
                    JSONObject properties = event.getEventProperties();
                    long currentTimeMillis = System.currentTimeMillis();
                    boolean canLog;
                    if (Utils.isEmptyString(eventType)) {
                        Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                        canLog = false;
                    } else {
                        canLog = true;
                    }
                    if (canLog) {
                        client.logEvent(eventType, properties, null, currentTimeMillis, false);
                    }
                    // The calculator is kept so the delayed task can ask it for the bottom offset
                    // again once the layout has changed.
                    ScrollOffsetCalculator bottomOffset = new ScrollOffsetCalculator(fragment);
                    NestedScrollView scrollView = fragment.getNestedScrollView();
                    int y = ((Number) bottomOffset.invoke()).intValue();
                    // smoothScrollBy takes deltas, so the current scroll is subtracted from the
                    // target; at scrollY 300 with a bottom offset of 1000 it scrolls down by 700
                    // over 250 ms, and any horizontal scroll returns to 0.
                    scrollView.smoothScrollBy(0 - scrollView.getScrollX(), y - scrollView.getScrollY(), 250);
                    // Scroll once more after the content has had time to settle
                    new Handler(Looper.getMainLooper()).postDelayed(new LayoutRetryTask(fragment, bottomOffset), 200L);
                    return;
                }
        }
    }

    public RecordingButtonClickListener(RecordingDialogFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }
}
