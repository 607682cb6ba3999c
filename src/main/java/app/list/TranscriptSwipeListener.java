package app.list;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListAdapter;

/**
 * Keeps the adapter's swipeHolders up to date: a row that starts to open is added, so the next
 * drag of the list can close it; a closed row is dropped.
 */
public final class TranscriptSwipeListener implements SwipeRevealLayout.SwipeListener {
    public final TranscriptListAdapter adapter;
    public final TranscriptListAdapter.TranscriptViewHolder holder;

    public TranscriptSwipeListener(TranscriptListAdapter adapter, TranscriptListAdapter.TranscriptViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClosed(SwipeRevealLayout view) {
        adapter.swipeHolders.remove(holder);
    }

    @Override
    public void onOpened(SwipeRevealLayout view) {
        adapter.swipeHolders.add(holder);
    }

    @Override
    public void onSlide(SwipeRevealLayout view, float slideOffset) {
        adapter.swipeHolders.add(holder);
    }
}
