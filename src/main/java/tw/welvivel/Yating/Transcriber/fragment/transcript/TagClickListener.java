/*
 * Turns taps on transcript tags into an analytics event plus a search request. A tag click or a
 * drag of the selected tag first logs an event through the Amplitude client, then posts a
 * TranscriptEvent wrapping a Search built from the tag text onto the default EventBus. Cross
 * clicks and long clicks are ignored.
 */
package tw.welvivel.Yating.Transcriber.fragment.transcript;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import co.lujun.androidtagview.TagView;

import org.json.JSONObject;

import tw.welvivel.Yating.Transcriber.models.events.TranscriptEvent;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Utils;

public final class TagClickListener implements TagView.OnTagClickListener {
    // Sends the tag click to the analytics client when the event type is valid.
    public final void trackTagClick(String name) {
        // The event type and the properties both come from this tracking object built from the tag
        // name.
        TrackingEvent trackingEvent = new TrackingEvent.TranscriptUserAction.OnTagClicked(name);
        AmplitudeClient client = Amplitude.getInstance();
        String eventType = trackingEvent.getEventType();
        JSONObject properties = trackingEvent.getEventProperties();
        long timestamp = System.currentTimeMillis();
        boolean valid;
        // A null or blank type is logged as an error, and nothing is sent.
        if (Utils.isEmptyString(eventType)) {
            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
            valid = false;
        } else {
            valid = true;
        }
        if (valid) {
            client.logEvent(eventType, properties, null, timestamp, false);
        }
    }

    @Override
    public void onTagClick(int position, String tagText) {
        trackTagClick(tagText);
        // Tracking runs before the post, and the search carries the raw tag text unchanged.
        EventBus.getDefault().post(new TranscriptEvent(new TranscriptEvent.Event.Search(tagText, false, 2)));
    }

    @Override
    public void onTagCrossClick(int position) {
    }

    @Override
    public void onTagLongClick(int position, String tagText) {
    }

    @Override
    public void onSelectedTagDrag(int position, String tagText) {
        // A drag of the selected tag gets exactly the same tracking and search as a click.
        trackTagClick(tagText);
        EventBus.getDefault().post(new TranscriptEvent(new TranscriptEvent.Event.Search(tagText, false, 2)));
    }
}
