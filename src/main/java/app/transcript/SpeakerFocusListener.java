/*
 * Handles focus changes on the speaker field of a sentence row. Gaining focus posts a NewFocus
 * event for the sentence's start time. Losing focus compares the field's text with the sentence's
 * stored speaker name. Only when they differ does it log an Amplitude speaker-edited event and
 * post an EditSpeaker event with the start time and the new name.
 */
package app.transcript;

import android.util.Log;
import android.view.View;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptAdapter;
import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptViewModel;
import tw.welvivel.Yating.Transcriber.models.events.TranscriptEvent;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import org.greenrobot.eventbus.EventBus;
import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Utils;

public final class SpeakerFocusListener implements View.OnFocusChangeListener {
    public final TranscriptAdapter.SentenceViewHolder holder;
    public final TranscriptViewModel.ListItem.Sentence sentenceItem;

    public SpeakerFocusListener(TranscriptAdapter.SentenceViewHolder sentenceViewHolder, TranscriptViewModel.ListItem.Sentence sentence) {
        this.holder = sentenceViewHolder;
        this.sentenceItem = sentence;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        TranscriptAdapter.SentenceViewHolder sentenceViewHolder = this.holder;
        TranscriptViewModel.ListItem.Sentence sentence = this.sentenceItem;
        Intrinsics.checkNotNullParameter(sentenceViewHolder, "this$0");
        Intrinsics.checkNotNullParameter(sentence, "$this_run");
        // This is read before the branch, but only the focus-loss path uses it.
        String newSpeakerName = sentenceViewHolder.speakerText.getText().toString();
        if (hasFocus) {
            EventBus.getDefault().post(new TranscriptEvent(new TranscriptEvent.Event.NewFocus(sentence.getStartTime(), TranscriptEvent.Event.NewFocus.From.SENTENCE)));
        } else if (!Intrinsics.areEqual(newSpeakerName, sentence.getSpeakerName())) {
            // The editing data holds the new name first and the stored name second.
            TrackingEvent event = new TrackingEvent.TranscriptUserAction.OnSpeakerEdited(new TrackingEvent.BasicEditingData(newSpeakerName, sentence.getSpeakerName()));
            AmplitudeClient logger = Amplitude.getInstance();
            String eventType = event.getEventType();
            JSONObject properties = event.getProperties();
            long currentTimeMillis = System.currentTimeMillis();
            // An event is only logged when it has a type and the logger is ready
            boolean valid;
            if (Utils.isEmptyString(eventType)) {
                Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                valid = false;
            } else {
                valid = true;
            }
            if (valid) {
                logger.logEvent(eventType, properties, null, currentTimeMillis, false);
            }
            // The EditSpeaker event is posted whether or not the tracking call ran, because the
            // validity check only gates logging.
            EventBus.getDefault().post(new TranscriptEvent(new TranscriptEvent.Event.EditSpeaker(sentence.getStartTime(), newSpeakerName)));
        }
    }
}
