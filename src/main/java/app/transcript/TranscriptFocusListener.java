/*
 * Handles focus changes for two editable fields of the transcript list, and the constructor used
 * sets the variant: the header title is variant 0 and a sentence's content is variant 1. Both
 * variants act on focus loss by comparing the field's text with the model item, and they post an
 * edit TranscriptEvent only when the text has changed. The sentence variant also posts a NewFocus
 * event when focus is gained. The title variant also logs an Amplitude title-edited event and
 * restores the stored title when the field is left blank.
 */
package app.transcript;

import android.util.Log;
import android.view.View;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptAdapter;
import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptViewModel;
import tw.welvivel.Yating.Transcriber.models.events.TranscriptEvent;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import org.greenrobot.eventbus.EventBus;
import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Utils;

public final class TranscriptFocusListener implements View.OnFocusChangeListener {
    /**
     * Only the constructors set this, to 0 for a header and 1 for a sentence, and it decides how
     * first and second are cast in onFocusChange.
     */
    public final int variant;
    /**
     * This holds the header view holder for variant 0 but the sentence item for variant 1, so the
     * two objects are stored in opposite roles in the two variants.
     */
    public final Object first;
    public final Object second;

    public TranscriptFocusListener(TranscriptAdapter.HeaderViewHolder headerViewHolder, TranscriptViewModel.ListItem.Header header) {
        this.variant = 0;
        this.first = headerViewHolder;
        this.second = header;
    }

    public TranscriptFocusListener(TranscriptViewModel.ListItem.Sentence sentence, TranscriptAdapter.SentenceViewHolder sentenceViewHolder) {
        this.variant = 1;
        this.first = sentence;
        this.second = sentenceViewHolder;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.variant) {
            case 0:
                TranscriptAdapter.HeaderViewHolder headerViewHolder = (TranscriptAdapter.HeaderViewHolder) this.first;
                TranscriptViewModel.ListItem.Header header = (TranscriptViewModel.ListItem.Header) this.second;
                Intrinsics.checkNotNullParameter(headerViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(header, "$this_run");
                // Gaining focus on the title does nothing; only leaving the field is handled.
                if (hasFocus) {
                    return;
                }
                String newTitle = headerViewHolder.titleText.getText().toString();
                // A blank title, such as one made only of spaces, is not saved: the field is reset
                // to the stored title and no event is posted.
                if (StringsKt.isBlank(newTitle)) {
                    headerViewHolder.titleText.setText(header.title);
                    return;
                } else if (StringsKt.isBlank(newTitle) || Intrinsics.areEqual(newTitle, header.title)) {
                    return;
                } else {
                    // This is reached only for a non-blank title that differs from the stored one,
                    // and the editing data holds the new title first and the old one second.
                    TrackingEvent event = new TrackingEvent.TranscriptUserAction.OnTitleEdited(new TrackingEvent.BasicEditingData(newTitle, header.title));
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
                    // EditTitle carries only the new text, while the sentence edits also carry a
                    // start time.
                    EventBus.getDefault().post(new TranscriptEvent(new TranscriptEvent.Event.EditTitle(newTitle)));
                    return;
                }
            default:
                TranscriptViewModel.ListItem.Sentence sentence = (TranscriptViewModel.ListItem.Sentence) this.first;
                TranscriptAdapter.SentenceViewHolder sentenceViewHolder = (TranscriptAdapter.SentenceViewHolder) this.second;
                Intrinsics.checkNotNullParameter(sentence, "$this_run");
                Intrinsics.checkNotNullParameter(sentenceViewHolder, "this$0");
                if (hasFocus) {
                    EventBus.getDefault().post(new TranscriptEvent(new TranscriptEvent.Event.NewFocus(sentence.getStartTime(), TranscriptEvent.Event.NewFocus.From.SENTENCE)));
                    return;
                }
                String newContent = sentenceViewHolder.contentText.getText().toString();
                // Unlike the title, blank content is not rejected: any text that differs from the
                // stored content, empty text included, is posted as an edit.
                if (Intrinsics.areEqual(newContent, sentence.getContent())) {
                    return;
                }
                // The EditSentence event identifies the edited sentence by its start time.
                EventBus.getDefault().post(new TranscriptEvent(new TranscriptEvent.Event.EditSentence(sentence.getStartTime(), newContent)));
                return;
        }
    }
}
