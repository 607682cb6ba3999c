/*
 * Timer tick that sets RecordingManager's elapsed time to baseElapsedMs plus the milliseconds
 * since startTime, truncated to int.
 */
package app.network.transcript;

import java.util.Date;
import java.util.TimerTask;

import tw.welvivel.Yating.Transcriber.manager.RecordingManager;

public final class RecordingTimerTask extends TimerTask {

    @Override
    public void run() {
        RecordingManager.INSTANCE.updateElapsedTime(RecordingManager.baseElapsedMs + ((int)((new Date()).getTime() - RecordingManager.startTime.getTime())));
    }
}
