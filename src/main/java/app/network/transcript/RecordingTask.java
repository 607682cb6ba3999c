/*
 * Runnable with two shared instances chosen by an integer type: type 0 starts a recording, and any
 * other value refreshes transcripts. Starting requires RecordingManager to be in STANDBY. It then
 * sends a tracking event, sets lastPartial on the service callbacks, switches the manager to
 * RECORDING and finally starts RecordingManager.service if it is non-null and in its Recording
 * state. The refresh path calls refreshNonFinished and then updateProgressTranscripts on
 * TranscriptDataManager.
 */
package app.network.transcript;

import android.util.Log;

import androidx.lifecycle.LiveData;

import java.util.Objects;

import org.json.JSONObject;

import tw.welvivel.Yating.Transcriber.manager.RecordingManager;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.service.RecordingService;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import u1.u_2;

public final class RecordingTask implements Runnable {

    /**
     * Instances hold only their type, so these two can be posted any number of times.
     */
    public static final RecordingTask startRecording = new RecordingTask(0);
    public static final RecordingTask flushTranscripts = new RecordingTask(1);
    public final int type;

    @Override
    public final void run() {
        // 0 starts a new recording, anything else refreshes the transcript state.
        switch(this.type)
        {
            case 0:
                RecordingManager manager = RecordingManager.INSTANCE;
                LiveData state = RecordingManager.mutableState;
                // Any state other than STANDBY only logs an error, so a start while already
                // recording does nothing.
                if (state.getValue() != RecordingManager.State.STANDBY) {
                    Log.e("RecordingManager", "start error: invalid state " + state.getValue());
                } else {
                    Log.d("RecordingManager", "start");
                    TrackingEvent event = new TrackingEvent.Recording.OnNewRecordingStart();
                    String eventName = event.getEventType();
                    JSONObject properties = event.getEventProperties();
                    // The timestamp is taken before the logging checks, so the event records when
                    // the start began.
                    long timeStamp = System.currentTimeMillis();
                    u1.h_2 eventLogger = u1.a_2.a();
                    boolean ready;
                    if (u_2.c(eventName)) {
                        Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                        ready = false;
                    } else {
                        ready = eventLogger.a("logEvent()");
                    }

                    // When either check fails, only the event is skipped and recording still
                    // starts.
                    if (ready) {
                        eventLogger.i(eventName, properties, null, null, null, null, timeStamp, false);
                    }

                    RecordingManager.serviceCallbacks.lastPartial = true;
                    // The manager moves to RECORDING even when the service is null or in the wrong
                    // state; those cases only log or do nothing.
                    manager.updateState(RecordingManager.State.RECORDING);
                    RecordingService service = RecordingManager.service;
                    if (service != null) {
                        // The service must already be in its Recording state; anything else logs
                        // an error and start is not called.
                        if (!Objects.equals(service.state, RecordingService.ServiceState.Recording.INSTANCE)) {
                            Log.e("RecordingService", "start error: invalid state " + service.state);
                        } else {
                            Log.d("RecordingService", "start");
                            service.start();
                        }
                    }
                }
                return;
            default:
                TranscriptDataManager dataManager = TranscriptDataManager.instance;
                dataManager.refreshNonFinished();
                dataManager.updateProgressTranscripts();
                return;
        }
    }

    public RecordingTask(int id) {
        this.type = id;
    }
}
