/*
 * Commits an edited recording title when its input loses focus. A blank entry is replaced by the
 * stored title, and an unchanged one is only logged. A new title is logged as an analytics
 * title-change event and then, if a session id exists, sent as a title update through the
 * transcript API with a callback that receives the new title. Without a session id, the stored
 * title is posted back to mutableText and not changed.
 */
package app.recording.listener;

import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import tw.welvivel.Yating.Transcriber.manager.RecordingManager;
import tw.welvivel.Yating.Transcriber.models.BodyUpdateTitle;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import api.ApiClient;
import app.network.transcript.TitleUpdateCallback;
import app.transcriber.api.TranscriptApi;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Utils;

public final class TitleFocusChangeListener implements
        View.OnFocusChangeListener {
    public final EditText titleInput;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Only losing focus triggers any work; gaining focus is ignored.
        if (!hasFocus) {
            Editable text = titleInput.getText();
            // With no text, or a blank one, the edit is discarded and the current stored
            // title is put back.
            if (text == null || StringsKt.isBlank(text)) {
                titleInput.setText(RecordingManager.text.getValue());
            } else {
                String newTitle = titleInput.getText().toString();
                Intrinsics.checkNotNullParameter(newTitle, "newTitle");
                // The comparison is exact, so a title that differs only in surrounding spaces
                // counts as new.
                if (Intrinsics.areEqual(newTitle, RecordingManager.text.getValue())) {
                    Log.i("RecordingManager", "updateTranscriptTitle return: same title");
                } else {
                    String oldTitle = RecordingManager.text.getValue();
                    // The old title must be non-null here; otherwise checkNotNull throws before
                    // any event is sent.
                    Intrinsics.checkNotNull(oldTitle);
                    TrackingEvent event = new TrackingEvent.Recording.OnTitleChange(new TrackingEvent.BasicEditingData(newTitle, oldTitle));
                    Intrinsics.checkNotNullParameter(event, "event");
                    AmplitudeClient client = Amplitude.getInstance();
                    String eventType = event.getEventType();
                    JSONObject properties = event.getEventProperties();
                    long currentTimeMillis = System.currentTimeMillis();
                    boolean ready = false;
                    if (Utils.isEmptyString(eventType)) {
                        Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                    } else {
                        ready = true;
                    }
                    if (ready) {
                        client.logEvent(eventType, properties, null, currentTimeMillis, false);
                    }
                    String transcriptId = RecordingManager.sessionId;
                    if (transcriptId != null) {
                        // enqueue sends the request asynchronously, and the new title goes to
                        // TitleUpdateCallback for the response.
                        TranscriptApi
                                .DefaultImpls.updateTitle(ApiClient.transcriptApi, null, new BodyUpdateTitle(transcriptId, newTitle), 1, null).enqueue(new TitleUpdateCallback(newTitle));
                    }
                    if (transcriptId == null) {
                        Log.e("RecordingManager", "updateTranscriptTitle transcriptId is null");
                        String title = RecordingManager.text.getValue();
                        Intrinsics.checkNotNull(title);
                        // postValue writes the unchanged stored title back, which notifies
                        // observers of mutableText even though the value is the same.
                        RecordingManager.mutableText.postValue(title);
                    }
                }
            }
        }
    }

    public TitleFocusChangeListener(EditText titleInput) {
        this.titleInput = titleInput;
    }
}
