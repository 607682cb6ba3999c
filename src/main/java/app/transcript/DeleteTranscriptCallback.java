/*
 * Receives the outcome of a transcript delete request made through Retrofit and reports it to
 * Amplitude as a Delete tracking event for the transcript page. On success it also removes the
 * transcript from TranscriptDataManager's list, using the list type and id from the owning
 * fragment's navigation arguments. An unsuccessful response or a transport failure only sends a
 * Failed event and leaves the local list unchanged. On every path the event is built first and
 * sent only when its event type is non-blank.
 */
package app.transcript;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;

import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptFragment;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.models.ResBasic;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;

public final class DeleteTranscriptCallback implements Callback<ResBasic> {
    /**
     * Supplies the list type and transcript id, which are read only after a successful delete.
     */
    public final TranscriptFragment fragment;

    public DeleteTranscriptCallback(final TranscriptFragment transcriptFragment) {
        fragment = transcriptFragment;
    }

    @Override
    public void onResponse(final Call<ResBasic> call, final Response<ResBasic> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        Log.i("TranscriptFragment", Intrinsics.stringPlus("deleteTranscript onResponse ", response));
        boolean success = false;
        // Success needs response.isSuccessful() to be true and a non-null body whose getSuccess() equals
        // Boolean.TRUE. A null body or a null flag counts as failure.
        if (response.isSuccessful() && ((response.body() == null ? false : Intrinsics.areEqual(Boolean.TRUE, response.body().getSuccess())))) {
            success = true;
        }
        if (success) {
            TrackingEvent event = new TrackingEvent.TranscriptOperation.Delete(
                new TrackingEvent.Result.Success(),
                TrackingEvent.Page.TRANSCRIPT);
            // Send the event only when the analytics client is ready
            AmplitudeClient client = Amplitude.getInstance();
            String eventType = event.getEventType();
            JSONObject properties = event.getEventProperties();
            // The timestamp is taken when the callback runs, not when the request was sent.
            long timestamp = System.currentTimeMillis();
            boolean canLog = false;
            // A blank event type is logged as an error and the event is dropped.
            if (eventType == null || eventType.trim().isEmpty()) {
                Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
            } else {
                canLog = true;
            }
            if (canLog) {
                client.logEvent(eventType, properties, null, timestamp, false);
            }
            // Runs after the logging step whether or not the event was sent, so a blank event type
            // does not stop the local removal.
            TranscriptDataManager.INSTANCE.removeFromList(
                fragment.getNavArgs().listType,
                fragment.getNavArgs().transcriptId
            );
        } else {
            TrackingEvent event = new TrackingEvent.TranscriptOperation.Delete(
                new TrackingEvent.Result.Failed(TrackingEvent.Companion.describeResponse(response)),
                TrackingEvent.Page.TRANSCRIPT);
            // Send the event only when the analytics client is ready
            AmplitudeClient client = Amplitude.getInstance();
            String eventType = event.getEventType();
            JSONObject properties = event.getEventProperties();
            long timestamp = System.currentTimeMillis();
            boolean canLog = false;
            // Same blank check as the success path; a blank type only writes an error log and
            // nothing is sent.
            if (eventType == null || eventType.trim().isEmpty()) {
                Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
            } else {
                canLog = true;
            }
            if (canLog) {
                client.logEvent(eventType, properties, null, timestamp, false);
            }
        }
    }

    @Override
    public void onFailure(final Call<ResBasic> call, final Throwable th) {
        // Called when no response arrived, for example on a network or conversion error, so there
        // is nothing to remove locally.
        Log.i("TranscriptFragment", Intrinsics.stringPlus("deleteTranscript onFailure ", th));
        TrackingEvent event = new TrackingEvent.TranscriptOperation.Delete(
            new TrackingEvent.Result.Failed(th.toString()),
            TrackingEvent.Page.TRANSCRIPT
        );
        // Send the event only when the analytics client is ready
        AmplitudeClient client = Amplitude.getInstance();
        String eventType = event.getEventType();
        JSONObject properties = event.getEventProperties();
        long timestamp = System.currentTimeMillis();
        boolean canLog;
        if (eventType == null || eventType.trim().isEmpty()) {
            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
            canLog = false;
        } else {
            canLog = true;
        }
        if (canLog) {
            client.logEvent(eventType, properties, null, timestamp, false);
        }
    }
}
