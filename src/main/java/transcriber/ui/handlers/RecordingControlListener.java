/*
 * Handles clicks on the recording pause/resume control. The CAPTION instance (type 0) ignores
 * clicks. Every other type reads RecordingManager.state: RECORDING pauses and PAUSED resumes, each
 * after logging an Amplitude event, and any other state does nothing. Pausing pauses the service's
 * AudioRecorder, sends an empty frame on the ASR socket, sets the manager to PAUSED and posts
 * negative-infinity volume. Resuming sets the manager to RECORDING first and then resumes the
 * recorder.
 */
package transcriber.ui.handlers;

import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Controller.Asr.ASRWebSocket;
import tw.welvivel.Yating.Transcriber.manager.RecordingManager;
import tw.welvivel.Yating.Transcriber.media.AudioRecorder;
import tw.welvivel.Yating.Transcriber.service.RecordingService;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Utils;

public final class RecordingControlListener implements View.OnClickListener {

   public static final RecordingControlListener CAPTION = new RecordingControlListener(0);
   public static final RecordingControlListener RECORDING = new RecordingControlListener(1);
   /**
    * Type 0 makes clicks no-ops; any other value toggles pause and resume.
    */
   public final int type;

   public RecordingControlListener(int type) {
      this.type = type;
   }

   @Override // android.view.View.OnClickListener
   public final void onClick(View view) {
      switch (this.type) {
         case 0:
            return;
         default:
            AudioRecorder.State recorderPaused = AudioRecorder.State.PAUSED;
            RecordingManager.State paused = RecordingManager.State.PAUSED;
            LiveData stateData = RecordingManager.state;
            // This snapshot only picks the branch; each branch reads the state again before
            // acting.
            Object current = stateData.getValue();
            RecordingManager.State recording = RecordingManager.State.RECORDING;
            boolean resumeReady = false;
            // STOPPED and any other state match neither branch, so the click has no effect.
            if (current == recording) {
               TrackingEvent.Recording.OnPauseButtonClick onPauseButtonClick = new TrackingEvent.Recording.OnPauseButtonClick();
               AmplitudeClient logger = Amplitude.getInstance();
               String eventType = onPauseButtonClick.getEventType();
               JSONObject properties = onPauseButtonClick.getEventProperties();
               long currentTimeMillis = System.currentTimeMillis();
               boolean pauseReady;
               // A blank event type logs an error and skips sending, but the pause still goes
               // ahead.
               if (Utils.isEmptyString(eventType)) {
                  Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                  pauseReady = false;
               } else {
                  pauseReady = true;
               }
               if (pauseReady) {
                  logger.logEvent(eventType, properties, null, currentTimeMillis, false);
               }
               // If the state changed after the branch was chosen, only an error is logged and
               // nothing is paused.
               if (stateData.getValue() != recording) {
                  Log.e("RecordingManager", Intrinsics.stringPlus("pause error: invalid state ", stateData.getValue()));
               } else {
                  Log.d("RecordingManager", "pause");
                  // Without a running service, only the manager state and volume level are
                  // updated.
                  RecordingService service = RecordingManager.service;
                  if (service != null) {
                     Log.d("RecordingService", "pause");
                     AudioRecorder audioRecorder = service.audioRecorder;
                     if (audioRecorder != null) {
                        AudioRecorder.State recorderState = audioRecorder.state;
                        // The recorder must be RECORDING; otherwise an error is logged, yet the
                        // manager below still moves to PAUSED.
                        if (recorderState != AudioRecorder.State.RECORDING) {
                           Log.e("AudioRecorder", Intrinsics.stringPlus("pause error: invalid state ", recorderState));
                        } else {
                           Log.d("AudioRecorder", "pause");
                           // Sets the recorder state first, then clears its recording flag.
                           audioRecorder.setState(recorderPaused);
                           audioRecorder.setRecording(false);
                        }
                     }
                     ASRWebSocket asrWebSocket = service.asrWebSocket;
                     if (asrWebSocket != null) {
                        // A zero-length payload goes out whenever the socket exists, even if the
                        // recorder refused to pause.
                        asrWebSocket.send(new byte[0]);
                     }
                  }
                  // The manager's PAUSED state is set whatever happened to the recorder.
                  RecordingManager.INSTANCE.updateState(paused);
                  // postValue hands the value to the main thread asynchronously; negative infinity
                  // is the level shown while paused.
                  RecordingManager.volumeLevel.postValue(Double.NEGATIVE_INFINITY);
               }
            } else if (stateData.getValue() == paused) {
               TrackingEvent.Recording.OnResumeButtonClick onResumeButtonClick = new TrackingEvent.Recording.OnResumeButtonClick();
               AmplitudeClient logger = Amplitude.getInstance();
               String eventType = onResumeButtonClick.getEventType();
               JSONObject properties = onResumeButtonClick.getEventProperties();
               long currentTimeMillis = System.currentTimeMillis();
               // The same blank-type guard as on pause: resume proceeds even when logging is
               // skipped.
               if (Utils.isEmptyString(eventType)) {
                  Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
               } else {
                  resumeReady = true;
               }
               if (resumeReady) {
                  logger.logEvent(eventType, properties, null, currentTimeMillis, false);
               }
               if (stateData.getValue() != paused) {
                  Log.e("RecordingManager", Intrinsics.stringPlus("resume error: invalid state ", stateData.getValue()));
               } else {
                  Log.d("RecordingManager", "resume");
                  // Unlike pause, the manager state changes before the recorder is touched, so it
                  // reads RECORDING even if the recorder then rejects the resume.
                  RecordingManager.INSTANCE.updateState(recording);
                  RecordingService service = RecordingManager.service;
                  if (service != null) {
                     Log.d("RecordingService", "resume");
                     AudioRecorder audioRecorder = service.audioRecorder;
                     if (audioRecorder != null) {
                        AudioRecorder.State recorderState = audioRecorder.state;
                        // The recorder resumes only from PAUSED; any other recorder state just
                        // logs an error.
                        if (recorderState != recorderPaused) {
                           Log.e("AudioRecorder", Intrinsics.stringPlus("resume error: invalid state ", recorderState));
                        } else {
                           Log.d("AudioRecorder", "resume");
                           audioRecorder.resume();
                        }
                     }
                  }
               }
            }
            return;
      }
   }
}
