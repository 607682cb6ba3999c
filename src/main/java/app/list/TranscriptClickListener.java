/*
 * Turns a tap on a list card into a navigation request carrying that transcript's id.
 */
package app.list;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListAdapter;
import tw.welvivel.Yating.Transcriber.models.Transcript;
import tw.welvivel.Yating.Transcriber.models.events.NavigationEvent;

/**
 * A tap on a card's content asks the list screen to open that transcript.
 */
public final class TranscriptClickListener implements View.OnClickListener {
    public final TranscriptListAdapter.TranscriptViewHolder holder;
    public final Transcript transcript;

    public TranscriptClickListener(TranscriptListAdapter.TranscriptViewHolder holder, Transcript transcript) {
        this.holder = holder;
        this.transcript = transcript;
    }

    @Override
    public void onClick(View view) {
        // Only the id travels on the default EventBus; whoever subscribes to NavigationEvent opens
        // the screen.
        EventBus.getDefault().post(new NavigationEvent(transcript.getId()));
    }
}
