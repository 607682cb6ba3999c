package app.transport;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Ref;

import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment;

/**
 * Follows the recording list's scrolling: at the bottom the list keeps following new sentences;
 * scrolling up while the list is being dragged leaves that mode, which shows the scroll button.
 */
public final class NestedScrollChangeListener implements NestedScrollView.OnScrollChangeListener {
    public final RecordingDialogFragment fragment;
    public final Ref.IntRef scrollState;

    public NestedScrollChangeListener(RecordingDialogFragment fragment, Ref.IntRef scrollState) {
        this.fragment = fragment;
        this.scrollState = scrollState;
    }

    @Override
    public final void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int bottom = fragment.getRecyclerView().getMeasuredHeight() - v.getMeasuredHeight();
        if (scrollY >= bottom) {
            fragment.setStickToBottom(true);
        } else if (scrollY < oldScrollY || scrollState.element != RecyclerView.SCROLL_STATE_IDLE) {
            fragment.setStickToBottom(false);
        }
        fragment.updateScrollButtonVisibility();
    }
}
