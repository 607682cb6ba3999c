package playback;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.TimerTask;

import audio.SeekRunnable;

public final class PositionTimerTask extends TimerTask {

    public final PlaybackController controller;

    public PositionTimerTask(@NonNull PlaybackController controller) {
        this.controller = controller;
    }

    /**
     * Runs on the Timer thread; the position is handed to the main looper so SeekRunnable runs
     * there.
     */
    @Override
    public void run() {
        if (controller.player != null) {
            int audioProgress = (int) controller.player.getCurrentPosition();
            new Handler(Looper.getMainLooper()).post(new SeekRunnable(controller, audioProgress));
        }
    }
}
