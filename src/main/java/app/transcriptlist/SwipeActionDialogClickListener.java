/*
 * Handles a click in a confirmation dialog raised by a swipe on a transcript row: variant 0
 * permanently deletes the swiped transcript and any other variant cancels, both through the
 * fragment's view model using the event's transcript id.
 */
package app.transcriptlist;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListFragment;
import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListViewModel;
import tw.welvivel.Yating.Transcriber.models.events.SwipeActionEvent;

public final class SwipeActionDialogClickListener implements DialogInterface.OnClickListener {

    public final int variant;

    @NonNull
    public final TranscriptListFragment fragment;

    @NonNull
    public final SwipeActionEvent event;

    public SwipeActionDialogClickListener(@NonNull TranscriptListFragment fragment, @NonNull SwipeActionEvent event, int variant) {
        super();
        this.variant = variant;
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The clicked button index is ignored; only the variant chosen at construction decides the
        // action.
        if (variant == 0) {
            TranscriptListViewModel viewModel = fragment.getViewModel();
            TranscriptListViewModel.ActionType actionType = TranscriptListViewModel.ActionType.DELETE_PERMANENTLY;
            // withId is called with the swiped transcript's id before the action is handed to
            // performAction.
            actionType.withId(event.getTranscriptId());
            viewModel.performAction(actionType);
        } else {
            TranscriptListViewModel viewModel = fragment.getViewModel();
            TranscriptListViewModel.ActionType actionType = TranscriptListViewModel.ActionType.CANCEL;
            actionType.withId(event.getTranscriptId());
            viewModel.performAction(actionType);
        }
    }
}
