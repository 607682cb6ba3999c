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
     * Runs on the Timer thread and hands the work to the main looper, where the player may be
     * read: the position is taken there and SeekRunnable runs with it.
     */
    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (controller.player != null) {
                int audioProgress = (int) controller.player.getCurrentPosition();
                new SeekRunnable(controller, audioProgress).run();
            }
        });
    }
}
