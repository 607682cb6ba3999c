/*
 * Handles clicks for the transcript fragment's search toolbar and floating button, and the variant
 * picks the action. Variants 0 and 1 move focus to the previous or next search match through the
 * fragment's own onEvent. Variant 2 leaves search mode by setting the Idle state and rebuilding
 * the items. Any other variant shows the floating button, smooth-scrolls to the current sentence
 * and posts ScrollRunnable variant 0 to repeat the move as an instant jump 200 ms later.
 */
package app.transcript;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptFragment;
import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptViewModel;
import tw.welvivel.Yating.Transcriber.models.events.TranscriptEvent;

public final class TranscriptButtonClickListener implements View.OnClickListener {
    /**
     * Only 0, 1 and 2 have their own branches; every other value takes the
     * scroll-to-current-sentence path.
     */
    public final int variant;
    public final TranscriptFragment fragment;

    public TranscriptButtonClickListener(TranscriptFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                TranscriptViewModel.CurrentSearchItem searchItem = fragment.getViewModel().getValue().getCurrentSearchItem().getValue();
                // Without a current search item there is no match to step to, so the click does
                // nothing. TranscriptObserver disables these buttons when the start time is -1.
                if (searchItem != null) {
                    fragment.setFabVisible(true);
                    // This calls onEvent directly instead of posting to the EventBus, so the focus
                    // change runs within this click, marked as coming from SEARCH.
                    fragment.onEvent(new TranscriptEvent(new TranscriptEvent.Event.NewFocus(searchItem.getPrevStartTime(), TranscriptEvent.Event.NewFocus.From.SEARCH)));
                    return;
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                TranscriptViewModel.CurrentSearchItem searchItem2 = fragment.getViewModel().getValue().getCurrentSearchItem().getValue();
                if (searchItem2 != null) {
                    fragment.setFabVisible(true);
                    // This matches variant 0 but uses the next match's start time.
                    fragment.onEvent(new TranscriptEvent(new TranscriptEvent.Event.NewFocus(searchItem2.getNextStartTime(), TranscriptEvent.Event.NewFocus.From.SEARCH)));
                    return;
                }
                return;
            case 2:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                TranscriptViewModel viewModel = fragment.getViewModel().getValue();
                // The Idle state makes the state observer hide the search bar (visibility 8)
                // before the items are rebuilt without the keyword.
                viewModel.get_state().setValue(TranscriptViewModel.State.Idle.INSTANCE);
                viewModel.updateItems();
                return;
            default:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.setFabVisible(true);
                RecyclerView recyclerView = fragment.getRecyclerView().getValue();
                Object position = fragment.getViewModel().getValue().getCurrentSentenceAdapterIndex().getValue();
                // currentSentenceAdapterIndex must be set; checkNotNull throws a NullPointerException if it is
                // null.
                Intrinsics.checkNotNull(position);
                recyclerView.smoothScrollToPosition(((Number) position).intValue());
                // The follow-up task reads the index again when it runs, so it lands on the
                // current sentence as it stands 200 ms later.
                new Handler(Looper.getMainLooper()).postDelayed(new ScrollRunnable(fragment, 0), 200L);
                return;
        }
    }
}
