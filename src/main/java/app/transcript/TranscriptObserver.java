/*
 * Observes the transcript view model's live data, with the variant deciding which value an
 * instance handles, and also serves as the swipe-to-refresh handler that asks the view model to
 * refresh. The observed values are the load state, the current search match, the screen state, the
 * focused sentence index, the searched items, the adapter's items and the undo and redo stacks.
 * Each value is pushed into the fragment's views, which covers alerts, search toolbar text and
 * buttons, search bar visibility, scrolling, media panel markers, adapter contents and editing
 * buttons. The items variant also stops the refresh spinner that a swipe started.
 */
package app.transcript;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptFragment;
import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptViewModel;
import tw.welvivel.Yating.Transcriber.types.Alert;
import tw.welvivel.Yating.Transcriber.types.AlertButton;
import tw.welvivel.Yating.Transcriber.widget.EditingControlPanel;
import tw.welvivel.Yating.Transcriber.widget.MediaControlPanel;

import alerts.AlertPresenter;

public final class TranscriptObserver implements Observer, SwipeRefreshLayout.OnRefreshListener {
    /**
     * This sets the value onChanged casts to: 0 is the load state, 1 the current search item, 2
     * the screen state, 3 the focused index, 4 the searched items, 5 the adapter's items, 6 the
     * undo stack and 7 the redo stack. Any value outside 0 to 7 falls into the same branch as 4.
     */
    public final int variant;
    public final TranscriptFragment fragment;

    public TranscriptObserver(TranscriptFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public void onRefresh() {
        // onRefresh ignores the variant, so any instance can be the refresh listener, and the
        // spinner stops when a variant 5 instance receives the new items.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.getViewModel().getValue().refresh();
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object value) {
        switch (this.variant) {
            case 0:
                TranscriptViewModel.LoadState loadState = (TranscriptViewModel.LoadState) value;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Error shows the unavailable alert, whose confirm button uses
                // TranscriptDialogClickListener variant 1. Loading does nothing. Loaded rebuilds
                // the options menu only while an activity is attached.
                if (loadState instanceof TranscriptViewModel.LoadState.Error) {
                    FragmentActivity fragmentActivity = fragment.getActivity();
                    Alert alert = Alert.Transcript.Unavailable.INSTANCE;
                    alert.withPositiveButton(new AlertButton(R.string.confirm, new TranscriptDialogClickListener(fragment, 1)));
                    AlertPresenter.Companion.show(fragment, fragmentActivity, alert);
                    return;
                } else if (Intrinsics.areEqual(loadState, TranscriptViewModel.LoadState.Loading.INSTANCE)) {
                    return;
                } else {
                    if (Intrinsics.areEqual(loadState, TranscriptViewModel.LoadState.Loaded.INSTANCE)) {
                        Activity activity = fragment.getActivity();
                        if (activity != null) {
                            activity.invalidateOptionsMenu();
                            return;
                        }
                        return;
                    }
                    return;
                }
            case 1:
                TranscriptViewModel.CurrentSearchItem currentSearchItem = (TranscriptViewModel.CurrentSearchItem) value;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Ordinal and total are passed, in that order, to the transcript_search_result
                // string, for example 3 and 12.
                View view = fragment.getView();
                ((TextView) (view == null ? null : view.findViewById(R.id.toolbar_search_result_text))).setText(fragment.getString(R.string.transcript_search_result, Integer.valueOf(currentSearchItem.getOrdinal()), Integer.valueOf(currentSearchItem.getTotal())));
                // A start time of -1 means there is no previous or next match, so the matching button
                // is disabled.
                View view2 = fragment.getView();
                ((MaterialButton) (view2 == null ? null : view2.findViewById(R.id.toolbar_search_prev_button))).setEnabled(currentSearchItem.getPrevStartTime() != -1);
                View view3 = fragment.getView();
                ((MaterialButton) (view3 != null ? view3.findViewById(R.id.toolbar_search_next_button) : null)).setEnabled(currentSearchItem.getNextStartTime() != -1);
                return;
            case 2:
                TranscriptViewModel.State state = (TranscriptViewModel.State) value;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Idle and Editing both continue to the line that hides the search bar below.
                // Searching shows the bar and returns early, and Pending or any other state
                // changes nothing.
                if (Intrinsics.areEqual(state, TranscriptViewModel.State.Idle.INSTANCE)) {
                    fragment.getMainActivity().setSupportActionBarVisible(true);
                    fragment.setEditingMode(false);
                } else if (state instanceof TranscriptViewModel.State.Searching) {
                    fragment.getMainActivity().setSupportActionBarVisible(false);
                    fragment.setEditingMode(false);
                    // The text-size copy in ScrollRunnable variant 1 is posted
                    // to the invisible keyword view, so it runs after that view's queued work.
                    fragment.getSearchAppBarLayout().getValue().setVisibility(View.VISIBLE);
                    ((TextView) fragment.getKeywordInvisibleText().getValue()).post(new ScrollRunnable(fragment, 1));
                    return;
                } else if (Intrinsics.areEqual(state, TranscriptViewModel.State.Pending.INSTANCE)) {
                    return;
                } else {
                    if (state instanceof TranscriptViewModel.State.Editing) {
                        fragment.getMainActivity().setSupportActionBarVisible(false);
                        fragment.setEditingMode(true);
                    } else {
                        return;
                    }
                }
                // Idle and Editing share this step, and GONE also removes the search bar from the
                // layout.
                fragment.getSearchAppBarLayout().getValue().setVisibility(View.GONE);
                return;
            case 3:
                Integer position = (Integer) value;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // When the focused item is on screen and scrollState is 0 (RecyclerView's idle
                // state), only the button is shown. When the button was visible and the item is
                // off screen, the list scrolls to the new position and again 200 ms later.
                // In any other case nothing happens.
                if (fragment.isFocusedItemVisible() && fragment.getScrollState() == 0) {
                    fragment.setFabVisible(true);
                    return;
                }
                // Example: if the button is visible, the focused item is off screen and the new
                // index is 12, the list smooth-scrolls to 12 and ScrollRunnable jumps to the view
                // model's index 200 ms later.
                if (fragment.fabVisible && !fragment.isFocusedItemVisible()) {
                    RecyclerView recyclerView = fragment.getRecyclerView().getValue();
                    Intrinsics.checkNotNullExpressionValue(position, "it");
                    recyclerView.smoothScrollToPosition(position.intValue());
                    // The delayed task reads the index from the view model when it runs instead of
                    // reusing position.
                    new Handler(Looper.getMainLooper()).postDelayed(new ScrollRunnable(fragment, 0), 200L);
                    return;
                }
                return;
            case 4:
            default:
                List searchedItems = (List) value;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                MediaControlPanel mediaControlPanel = fragment.getMediaControlPanel().getValue();
                Intrinsics.checkNotNullExpressionValue(searchedItems, "it");
                // The list is presized to the searched items' size, with 10 as Kotlin's fallback
                // for non-collections, then filled with each item's start time in list order. An
                // empty result passes an empty list.
                ArrayList startTimes = new ArrayList(CollectionsKt.collectionSizeOrDefault(searchedItems, 10));
                Iterator it = searchedItems.iterator();
                while (it.hasNext()) {
                    startTimes.add(Integer.valueOf(((TranscriptViewModel.SearchedItem) it.next()).getStartTime()));
                }
                // The start times become markers on the media control panel; for example, matches
                // at 1200 and 5400 give the points [1200, 5400].
                mediaControlPanel.setPoints(startTimes);
                return;
            case 5:
                List items = (List) value;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // submitList hands the new list to the adapter, and the spinner is cleared whether
                // or not the update came from a swipe refresh.
                fragment.getTranscriptAdapter().submitList(items);
                fragment.getSwipeRefreshLayout().getValue().setRefreshing(false);
                return;
            case 6:
                Stack undoStack = (Stack) value;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                EditingControlPanel editingControlPanel = fragment.getEditingControlPanel().getValue();
                Intrinsics.checkNotNullExpressionValue(undoStack, "it");
                // Undo is enabled exactly when the stack holds at least one entry.
                editingControlPanel.setUndoEnabled(!undoStack.isEmpty());
                return;
            case 7:
                Stack redoStack = (Stack) value;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                EditingControlPanel editingControlPanel2 = fragment.getEditingControlPanel().getValue();
                Intrinsics.checkNotNullExpressionValue(redoStack, "it");
                // This mirrors variant 6 for the redo button: redo is enabled only while the redo
                // stack is non-empty.
                editingControlPanel2.setRedoEnabled(!redoStack.isEmpty());
                return;
        }
    }
}
