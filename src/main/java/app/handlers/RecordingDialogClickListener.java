/*
 * A dialog click handler for the recording flow, exposed as four shared static instances, one per
 * kind. Kind 0 logs that saving the audio was skipped, kind 1 resets RecordingManager, and kinds 2
 * and 3 dismiss the dialog.
 */
package app.handlers;

import android.content.DialogInterface;

import org.json.JSONObject;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;

import tw.welvivel.Yating.Transcriber.manager.RecordingManager;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

public final class RecordingDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * These instances can be reused by any number of dialogs, because each holds only its final
     * kind.
     */
    public static final RecordingDialogClickListener skipSaveListener = new RecordingDialogClickListener(0);
    public static final RecordingDialogClickListener resetRecordingListener = new RecordingDialogClickListener(1);
    public static final RecordingDialogClickListener dismissListListener = new RecordingDialogClickListener(2);
    public static final RecordingDialogClickListener dismissTranscriptListener = new RecordingDialogClickListener(3);
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            // Skipping only logs the event; this branch neither dismisses the dialog nor resets
            // the recording.
            case 0: {
                TrackingEvent event = new TrackingEvent.Recording.OnSaveAudioSkip();
                AmplitudeClient logger = Amplitude.getInstance();
                String eventType = event.getEventType();
                JSONObject properties = event.getEventProperties();
                logger.logEvent(eventType, properties);
                break;
            }
            case 1:
                RecordingManager.INSTANCE.reset();
                break;
            case 2:
                dialogInterface.dismiss();
                break;
            default:
                dialogInterface.dismiss();
                break;
        }
    }

    public RecordingDialogClickListener(int kind) {
        this.kind = kind;
    }
}
