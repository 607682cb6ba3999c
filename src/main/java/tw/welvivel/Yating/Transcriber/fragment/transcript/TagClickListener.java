package tw.welvivel.Yating.Transcriber.fragment.transcript;

import android.util.Log;

import bus.AlertBus;

import co.lujun.androidtagview.TagView;

import org.json.JSONObject;

import tw.welvivel.Yating.Transcriber.models.events.TranscriptEvent;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import u1.a_2;
import u1.h_2;
import u1.u_2;

public final class TagClickListener implements TagView.OnTagClickListener {
    // Sends the tag click to the analytics client when the event type is valid.
    public final void trackTagClick(String name) {
        TrackingEvent trackingEvent = new TrackingEvent.TranscriptUserAction.OnTagClicked(name);
        // The timestamp is taken before validation, so it records the click time and not the send
        // time.
        h_2 client = a_2.a();
        String eventType = trackingEvent.getEventType();
        JSONObject properties = trackingEvent.getEventProperties();
        long timestamp = System.currentTimeMillis();
        boolean valid;
        // A blank event type is logged as an error and nothing is sent. Otherwise the client's own
        // check must also pass.
        if (u_2.c(eventType)) {
            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
            valid = false;
        } else {
            valid = client.a("logEvent()");
        }
        if (valid) {
            client.i(eventType, properties, null, null, null, null, timestamp, false);
        }
    }

    @Override
    public void a(int position, String tagText) {
        trackTagClick(tagText);
        AlertBus.getInstance().post(new TranscriptEvent(new TranscriptEvent.Event.Search(tagText, false, 2)));
    }

    @Override
    public void onTagCrossClick(int position) {
    }

    @Override
    public void b(int position, String tagText) {
    }

    @Override
    public void d(int position, String tagText) {
        trackTagClick(tagText);
        AlertBus.getInstance().post(new TranscriptEvent(new TranscriptEvent.Event.Search(tagText, false, 2)));
    }
}
