/*
 * Maps a card's swipe-tab tap to a SwipeActionEvent, looking up the card's title in
 * TranscriptDataManager, and closes the row before posting.
 */
package app.list;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListAdapter;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.models.Transcript;
import tw.welvivel.Yating.Transcriber.models.events.SwipeActionEvent;

/**
 * A swipe tab of a card. The code picks the action: 0 cancel, 1 export, 2 delete, 3 restore. The
 * row closes and the list screen gets a SwipeActionEvent with the card's id and title.
 */
public final class TranscriptTabClickListener implements View.OnClickListener {
    public final TranscriptListAdapter.TranscriptViewHolder holder;
    public final int code;

    public TranscriptTabClickListener(TranscriptListAdapter.TranscriptViewHolder holder, int code) {
        this.holder = holder;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        String id = holder.getTranscriptId();
        // A holder with no bound id ignores the tap, so the row stays open and no event is sent.
        if (id == null) {
            return;
        }
        SwipeActionEvent.Type type;
        // Every code other than 0, 1 and 2 becomes RESTORE; a code of 7, for example, restores.
        switch (code) {
            case 0:
                type = SwipeActionEvent.Type.CANCEL;
                break;
            case 1:
                type = SwipeActionEvent.Type.EXPORT;
                break;
            case 2:
                type = SwipeActionEvent.Type.DELETE;
                break;
            default:
                type = SwipeActionEvent.Type.RESTORE;
                break;
        }
        Transcript transcript = TranscriptDataManager.INSTANCE.getTranscript(id);
        // A transcript not held by TranscriptDataManager is sent with an empty title.
        String title = transcript == null ? "" : transcript.getMeta().getDisplayName();
        // The row closes with animation before the event is posted on the default bus.
        holder.getSwipeLayout().close(true);
        EventBus.getDefault().post(new SwipeActionEvent(type, id, title));
    }
}
