/*
 * Handles the confirm button of the list screen's restore or delete dialog by sending the chosen
 * action, tagged with the swiped transcript's id, to the list's model.
 */
package app.transcriptlist;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListFragment;
import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListViewModel;
import tw.welvivel.Yating.Transcriber.models.events.SwipeActionEvent;

/**
 * Variant 0 restores the swiped transcript from the trash. Any other variant moves it to the
 * trash (DELETE).
 */
public final class SwipeActionAlertListener implements DialogInterface.OnClickListener {

    public final int variant;

    @NonNull
    public final TranscriptListFragment fragment;

    @NonNull
    public final SwipeActionEvent event;

    public SwipeActionAlertListener(@NonNull TranscriptListFragment fragment, @NonNull SwipeActionEvent event, int variant) {
        super();
        this.variant = variant;
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which button was pressed is not checked; the variant fixed at construction alone picks
        // the action.
        TranscriptListViewModel.ActionType actionType = variant == 0
                ? TranscriptListViewModel.ActionType.RESTORE
                : TranscriptListViewModel.ActionType.DELETE;
        // The id comes from the SwipeActionEvent that opened the dialog, and performAction
        // receives the action carrying that id.
        fragment.getViewModel().performAction(actionType.withId(event.getTranscriptId()));
    }
}
