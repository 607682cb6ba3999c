package app.transport;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import kotlin.jvm.functions.Function0;

import tw.welvivel.Yating.Transcriber.fragment.caption.CaptionDialogFragment;
import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment;

/**
 * A delayed second step after a scroll or a layout. Kind 0: scrolls the recording list to the
 * offset bottomOffset computes now (the content may have grown meanwhile). Kind 1: sizes the caption sheet
 * again once the recording sheet's height is known, without posting a further retry.
 */
public final class LayoutRetryTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public LayoutRetryTask(RecordingDialogFragment fragment, Function0<Integer> bottomOffset) {
        this.kind = 0;
        this.target = fragment;
        this.argument = bottomOffset;
    }

    public LayoutRetryTask(View view, CaptionDialogFragment fragment) {
        this.kind = 1;
        this.target = view;
        this.argument = fragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                if (RecordingDialogFragment.peekHeight != 0) {
                    CaptionDialogFragment.applySheetHeight((View) this.target, (CaptionDialogFragment) this.argument);
                }
                return;
            default:
                RecordingDialogFragment fragment = (RecordingDialogFragment) this.target;
                NestedScrollView scrollView = fragment.getNestedScrollView();
                int y = ((Function0<Integer>) this.argument).invoke();
                scrollView.smoothScrollBy(0 - scrollView.getScrollX(), y - scrollView.getScrollY(), 250);
                return;
        }
    }
}
