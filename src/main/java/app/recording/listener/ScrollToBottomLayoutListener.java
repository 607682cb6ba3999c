/*
 * Keeps the transcript pinned to its end while the fragment asks for that, reacting to each layout
 * pass of the view tree.
 */
package app.recording.listener;

import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment;

/**
 * Runs on every global layout. It always refreshes the scroll button but scrolls only while
 * stickToBottom is set.
 */
public final class ScrollToBottomLayoutListener implements
        ViewTreeObserver.OnGlobalLayoutListener {
    public final RecordingDialogFragment fragment;

    @Override
    public final void onGlobalLayout() {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.updateScrollButtonVisibility();
        if (fragment.getStickToBottom()) {
            NestedScrollView scrollView = fragment.getNestedScrollView();
            // The target is the list height minus the viewport height, which is the largest scroll
            // offset; a 2000 px list in an 800 px view targets 1200, and smoothScrollBy moves by
            // the difference from the current position over 250 ms.
            int y = fragment.getRecyclerView().getMeasuredHeight() - fragment.getNestedScrollView().getMeasuredHeight();
            scrollView.smoothScrollBy(0 - scrollView.getScrollX(), y - scrollView.getScrollY(), 250);
        }
    }

    public ScrollToBottomLayoutListener(RecordingDialogFragment fragment) {
        this.fragment = fragment;
    }
}
