package app.transcript;

import android.util.Log;

import hb.a_2;
import hb.b_2;

import org.json.JSONObject;

import p1.l0_2;

import retrofit2.Response;

import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptFragment;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.models.ResBasic;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import u1.h_2;
import u1.u_2;

/**
 * Handles the delete-transcript reply. Every outcome sends a Delete tracking event, but only a
 * confirmed success removes the transcript from the local list.
 */
public final class DeleteTranscriptCallback implements b_2<ResBasic> {
    public final TranscriptFragment fragment;

    public DeleteTranscriptCallback(final TranscriptFragment transcriptFragment) {
        fragment = transcriptFragment;
    }

    @Override
    public void a(final a_2<ResBasic> call, final Response<ResBasic> response) {
        l0_2.h(call, "call");
        l0_2.h(response, "response");
        Log.i("TranscriptFragment", l0_2.n("deleteTranscript onResponse ", response));
        boolean success = false;
        // Success needs response.a() to be true and a non-null body whose getSuccess() equals
        // Boolean.TRUE. A null body or a null flag counts as failure.
        if (response.a() && ((response.b == null ? false : l0_2.c(Boolean.TRUE, response.b.getSuccess())))) {
            success = true;
        }
        if (success) {
            TrackingEvent event = new TrackingEvent.TranscriptOperation.Delete(
                new TrackingEvent.Result.Success(),
                TrackingEvent.Page.TRANSCRIPT);
            // Send the event only when the analytics client is ready
            h_2 client = u1.a_2.a();
            String eventType = event.getEventType();
            JSONObject properties = event.getEventProperties();
            long timestamp = System.currentTimeMillis();
            boolean canLog = false;
            // A blank event type is logged as an error and the event is dropped, so client.a is
            // never consulted for it.
            if (u_2.c(eventType)) {
                Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
            } else {
                canLog = client.a("logEvent()");
            }
            if (canLog) {
                client.i(eventType, properties, null, null, null, null, timestamp, false);
            }
            // Runs only on success and uses the list type and id from the fragment's nav args. On
            // any failure the local list is left as it was.
            TranscriptDataManager.INSTANCE.removeFromList(
                fragment.getNavArgs().listType,
                fragment.getNavArgs().transcriptId
            );
        } else {
            TrackingEvent event = new TrackingEvent.TranscriptOperation.Delete(
                new TrackingEvent.Result.Failed(TrackingEvent.Companion.describeResponse(response)),
                TrackingEvent.Page.TRANSCRIPT);
            // Send the event only when the analytics client is ready
            h_2 client = u1.a_2.a();
            String eventType = event.getEventType();
            JSONObject properties = event.getEventProperties();
            long timestamp = System.currentTimeMillis();
            boolean canLog = false;
            if (u_2.c(eventType)) {
                Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
            } else {
                canLog = client.a("logEvent()");
            }
            if (canLog) {
                client.i(eventType, properties, null, null, null, null, timestamp, false);
            }
        }
    }

    @Override
    public void b(final a_2<ResBasic> call, final Throwable th) {
        // Reached with a throwable instead of a response. Nothing is removed locally, and the
        // throwable's toString() becomes the failure reason.
        Log.i("TranscriptFragment", l0_2.n("deleteTranscript onFailure ", th));
        TrackingEvent event = new TrackingEvent.TranscriptOperation.Delete(
            new TrackingEvent.Result.Failed(th.toString()),
            TrackingEvent.Page.TRANSCRIPT
        );
        // Send the event only when the analytics client is ready
        h_2 client = u1.a_2.a();
        String eventType = event.getEventType();
        JSONObject properties = event.getEventProperties();
        long timestamp = System.currentTimeMillis();
        boolean canLog;
        if (u_2.c(eventType)) {
            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
            canLog = false;
        } else {
            canLog = client.a("logEvent()");
        }
        if (canLog) {
            client.i(eventType, properties, null, null, null, null, timestamp, false);
        }
    }
}
