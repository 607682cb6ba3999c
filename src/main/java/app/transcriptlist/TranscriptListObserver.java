/*
 * Observes data for the transcript list fragment and also serves as its pull-to-refresh listener.
 * Variants 0 and 1 only ask the view model to rebuild its items. The remaining variant receives
 * the item list itself and updates the adapter, empty-state image, scroll button, recording panel
 * and refresh indicator.
 */
package app.transcriptlist;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.transport.DispatchRunnable;

import java.util.List;

import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListFragment;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;

public final class TranscriptListObserver implements Observer<Object>,
        SwipeRefreshLayout.OnRefreshListener {

    public final int variant;

    @NonNull
    public final TranscriptListFragment fragment;

    public TranscriptListObserver(@NonNull TranscriptListFragment fragment, int variant) {
        super();
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // A swipe asks the view model for a full reload; the spinner is turned off later, when the
        // new list arrives in onChanged.
        fragment.getViewModel().loadTranscripts(TranscriptDataManager.LoadType.RELOAD);
    }

    @Override
    public void onChanged(Object t) {
        switch (variant) {
            case 0:
            case 1:
                // Observed maps: any change refreshes the items
                fragment.getViewModel().refreshItems();
                return;
            default:
                break;
        }
        // Variants other than 0 and 1 must be fed a List, otherwise this cast throws.
        List list = (List) t;
        fragment.adapter.submitList(list);
        fragment.getNoRecordImageView().setVisibility(fragment.getViewModel().isListEmpty() ? View.VISIBLE : View.GONE);
        // The scroll button appears only for a non-empty list of at least 10 items; with 9 it is
        // hidden.
        if (!fragment.getViewModel().isListEmpty() && fragment.getViewModel().itemCount() >= 10) {
            fragment.getMainActivity().showScrollFab();
        } else {
            fragment.getMainActivity().hideScrollFabForDestination();
        }
        MainActivity mainActivity = fragment.getMainActivity();
        boolean listEmpty = false;
        if (fragment.getViewModel().isListEmpty()) {
            listEmpty = true;
        }
        mainActivity.setRecordingPanelState(listEmpty);
        // Only after a pull-to-refresh: stop the spinner, scroll to the top, and run the
        // fragment's follow-up task 200 ms later on the main thread.
        if (fragment.getSwipeRefreshLayout().isRefreshing()) {
            fragment.getSwipeRefreshLayout().setRefreshing(false);
            fragment.getRecyclerView().smoothScrollToPosition(0);
            new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(fragment), 200L);
        }
    }
}
