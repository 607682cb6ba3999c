/*
 * Posts a NewFocus TranscriptEvent on the default EventBus when a transcript sentence is clicked,
 * carrying the sentence's start time and SENTENCE as its source; the subscriber that receives it
 * makes the focus change.
 */
package app.transcript;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptViewModel;
import tw.welvivel.Yating.Transcriber.models.events.TranscriptEvent;

import org.greenrobot.eventbus.EventBus;

public final class SentenceClickListener implements View.OnClickListener {
    /**
     * Both branches of onClick post the same event, so this value does not change what a click
     * does.
     */
    public final int variant;
    public final TranscriptViewModel.ListItem.Sentence sentenceItem;

    public SentenceClickListener(TranscriptViewModel.ListItem.Sentence sentence, int variant) {
        this.variant = variant;
        this.sentenceItem = sentence;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                TranscriptViewModel.ListItem.Sentence sentence = this.sentenceItem;
                Intrinsics.checkNotNullParameter(sentence, "$this_run");
                // The listener only posts the event and does not touch the clicked view or the
                // sentence item.
                EventBus.getDefault().post(new TranscriptEvent(new TranscriptEvent.Event.NewFocus(sentence.getStartTime(), TranscriptEvent.Event.NewFocus.From.SENTENCE)));
                return;
            default:
                TranscriptViewModel.ListItem.Sentence sentence2 = this.sentenceItem;
                Intrinsics.checkNotNullParameter(sentence2, "$this_run");
                EventBus.getDefault().post(new TranscriptEvent(new TranscriptEvent.Event.NewFocus(sentence2.getStartTime(), TranscriptEvent.Event.NewFocus.From.SENTENCE)));
                return;
        }
    }
}
