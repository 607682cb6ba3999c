package app.recording.listener;

import aa.j_2;

import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import p1.l0_2;

import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment;
import tw.welvivel.Yating.Transcriber.manager.RecordingManager;
import tw.welvivel.Yating.Transcriber.models.BodyUpdateTitle;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import api.ApiClient;
import app.network.transcript.TitleUpdateCallback;
import app.transcriber.api.TranscriptApi;

import u1.a_2;
import u1.h_2;
import u1.u_2;

/**
 * Commits an edited recording title when the field loses focus.
 */
public final class TitleFocusChangeListener implements
        View.OnFocusChangeListener {
    public final EditText titleInput;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        EditText titleInput = this.titleInput;
        int peekHeight = RecordingDialogFragment.peekHeight;
        // Gaining focus does nothing; only losing it commits or reverts.
        if (!hasFocus) {
            Editable text = titleInput.getText();
            // With no text, or when j_2.A holds, the edit is discarded and the current stored
            // title is put back.
            if (text == null || j_2.A(text)) {
                RecordingManager recordingManager = RecordingManager.INSTANCE;
                titleInput.setText(RecordingManager.text.d());
            } else {
                RecordingManager recordingManager2 = RecordingManager.INSTANCE;
                String newTitle = titleInput.getText().toString();
                l0_2.h(newTitle, "newTitle");
                // An unchanged title sends no tracking event and no request.
                if (l0_2.c(newTitle, RecordingManager.text.d())) {
                    Log.i("RecordingManager", "updateTranscriptTitle return: same title");
                } else {
                    String oldTitle = RecordingManager.text.d();
                    l0_2.f(oldTitle);
                    TrackingEvent event = new TrackingEvent.Recording.OnTitleChange(new TrackingEvent.BasicEditingData(newTitle, oldTitle));
                    l0_2.h(event, "event");
                    h_2 client = a_2.a();
                    String eventType = event.getEventType();
                    JSONObject properties = event.getEventProperties();
                    long currentTimeMillis = System.currentTimeMillis();
                    boolean ready = false;
                    if (u_2.c(eventType)) {
                        Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                    } else {
                        ready = client.a("logEvent()");
                    }
                    if (ready) {
                        client.i(eventType, properties, null, null, null, null, currentTimeMillis, false);
                    }
                    // The rename request needs a session id. Without one, the edit is reverted
                    // below instead.
                    String transcriptId = RecordingManager.sessionId;
                    if (transcriptId != null) {
                        ApiClient apiClient = ApiClient.INSTANCE;
                        TranscriptApi
                                .DefaultImpls.updateTitle(ApiClient.transcriptApi, null, new BodyUpdateTitle(transcriptId, newTitle), 1, null).r(new TitleUpdateCallback(newTitle));
                    }
                    // With no session, the current stored title is written back to mutableText, so
                    // the typed title is not kept.
                    if (transcriptId == null) {
                        Log.e("RecordingManager", "updateTranscriptTitle transcriptId is null");
                        String title = RecordingManager.text.d();
                        l0_2.f(title);
                        RecordingManager.mutableText.h(title);
                    }
                }
            }
        }
    }

    public TitleFocusChangeListener(EditText editText) {
        this.titleInput = editText;
    }
}
