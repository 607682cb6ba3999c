/*
 * Runs deferred UI work for the transcript fragment, and the variant picks the work. Variant 0
 * jumps the list to the view model's current sentence index. Any other value copies the invisible
 * keyword view's text size onto the visible keyword text. TranscriptButtonClickListener and
 * TranscriptObserver post variant 0 200 ms after a smooth scroll, and TranscriptObserver posts
 * variant 1 to the invisible keyword view when searching starts.
 */
package app.transcript;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptFragment;

public final class ScrollRunnable implements Runnable {
    /**
     * Only 0 has its own branch in run, so 1 and every other value run the text-size copy.
     */
    public final int variant;
    public final TranscriptFragment fragment;

    public ScrollRunnable(TranscriptFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                RecyclerView recyclerView = fragment.getRecyclerView().getValue();
                Object position = fragment.getViewModel().getValue().getCurrentSentenceAdapterIndex().getValue();
                // This throws if currentSentenceAdapterIndex is null when the task runs, which may be 200 ms
                // after it was scheduled.
                Intrinsics.checkNotNull(position);
                // This is an instant jump, unlike the smooth scroll that scheduled the task, so
                // the list ends at the index the view model holds when the task runs.
                recyclerView.scrollToPosition(((Number) position).intValue());
                return;
            default:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // COMPLEX_UNIT_PX matches getTextSize, which returns pixels.
                fragment.getKeywordText().getValue().setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) fragment.getKeywordInvisibleText().getValue()).getTextSize());
                return;
        }
    }
}
