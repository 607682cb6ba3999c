package app.recording.listener;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.navigation.fragment.NavHostFragment;

import org.json.JSONObject;

import app.transport.OpenTask;

import p1.l0_2;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment;
import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment$doScrollToBottom$getY$1;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import u1.a_2;
import u1.h_2;
import u1.u_2;

/**
 * One listener serves two buttons of the recording dialog. Type 0 opens the caption dialog, and
 * any other type scrolls the transcript to the bottom.
 */
public final class RecordingButtonClickListener implements View.OnClickListener {

    public final int type;

    public final RecordingDialogFragment fragment;

    @Override
    public final void onClick(View view) {
        int type = this.type;
        // This starts false, so a blank event type skips logging in the branch below.
        boolean ready = false;
        switch (type) {
            case 0:
                {
                    RecordingDialogFragment fragment = this.fragment;
                    int peekHeight = RecordingDialogFragment.peekHeight;
                    l0_2.h(fragment, "this$0");
                    TrackingEvent event = new TrackingEvent.Recording.OnCaptionOpen();
                    h_2 client = a_2.a();
                    String eventType = event.getEventType();
                    JSONObject properties = event.getEventProperties();
                    long currentTimeMillis = System.currentTimeMillis();
                    // A null or blank event type is logged as an error and the event is dropped.
                    // Navigation still happens afterwards.
                    if (u_2.c(eventType)) {
                        Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                    } else {
                        ready = client.a("logEvent()");
                    }
                    if (ready) {
                        client.i(eventType, properties, null, null, null, null, currentTimeMillis, false);
                    }
                    // Navigation does not depend on whether the tracking event was accepted.
                    NavHostFragment.r0(fragment).g(R.id.nav_dialog_caption, null, null);
                    return;
                }
            default:
                {
                    RecordingDialogFragment fragment = this.fragment;
                    int peekHeight = RecordingDialogFragment.peekHeight;
                    l0_2.h(fragment, "this$0");
                    TrackingEvent event = new TrackingEvent.Recording.OnScrollButtonClick(TrackingEvent.Page.RECORDING);
                    h_2 client = a_2.a();
                    String eventType = event.getEventType();
                    JSONObject properties = event.getEventProperties();
                    long currentTimeMillis = System.currentTimeMillis();
                    boolean canLog;
                    // As in case 0, a bad event type only skips tracking. The scroll still runs.
                    if (u_2.c(eventType)) {
                        Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                        canLog = false;
                    } else {
                        canLog = client.a("logEvent()");
                    }
                    if (canLog) {
                        client.i(eventType, properties, null, null, null, null, currentTimeMillis, false);
                    }
                    RecordingDialogFragment$doScrollToBottom$getY$1 getY = new RecordingDialogFragment$doScrollToBottom$getY$1(fragment);
                    NestedScrollView scrollView = fragment.getNestedScrollView();
                    int y = ((Number) getY.a()).intValue();
                    // The deltas are target minus current position. For example, scrollY 400 with
                    // a target of 1000 scrolls by 600, and x always returns to 0.
                    scrollView.B(0 - scrollView.getScrollX(), y - scrollView.getScrollY(), 250, false);
                    // Scroll once more after the content has had time to settle
                    new Handler(Looper.getMainLooper()).postDelayed(new OpenTask(fragment, getY), 200L);
                    return;
                }
        }
    }

    /**
     * Only type 0 is distinct; every other value takes the scroll branch.
     */
    public RecordingButtonClickListener(RecordingDialogFragment fragment, int i10) {
        this.type = i10;
        this.fragment = fragment;
    }
}
