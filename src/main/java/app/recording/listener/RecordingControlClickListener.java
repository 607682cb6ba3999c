/*
 * Click handler shared through two constant instances. Action 0 logs a stop-button event, updates
 * the recording-count and recording-hours user properties, then stops the recording manager; any
 * other action, USER_PAGE included, does nothing on click.
 */
package app.recording.listener;

import android.view.View;

import app.network.transcript.TrackingKt;

import tw.welvivel.Yating.Transcriber.manager.RecordingManager;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;
import tw.welvivel.Yating.Transcriber.types.TrackingUserProperty;

public final class RecordingControlClickListener implements View.OnClickListener {

    public static final RecordingControlClickListener STOP = new RecordingControlClickListener(0);

    public static final RecordingControlClickListener USER_PAGE = new RecordingControlClickListener(1);
    public final int action;

    @Override
    public final void onClick(View view) {
        switch (action) {
            default: {
                return;
            }
            case 0:
                TrackingKt.logEvent(new TrackingEvent.Recording.OnStopButtonClick(TrackingEvent.Page.RECORDING));
                TrackingUserProperty.Recording[] userProperties = new TrackingUserProperty.Recording[2];
                userProperties[0] = TrackingUserProperty.Recording.Count.INSTANCE;
                // Elapsed time is in milliseconds, so dividing by 1000 and then by 3600 gives
                // hours; 5,400,000 ms becomes 1.5.
                userProperties[1] = new TrackingUserProperty.Recording.Hour(
                        ((Number) RecordingManager.elapsed.getValue()).doubleValue() / 1000.0d / 3600);

                TrackingKt.trackUserProperties(kotlin.collections.CollectionsKt.listOf(userProperties));

                // Stop is called last, after the tracking code has read the elapsed time.
                RecordingManager.INSTANCE.stop();
                return;
        }
    }

    public RecordingControlClickListener(int action) {
        this.action = action;
    }
}
