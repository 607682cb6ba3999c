package audio;

import androidx.annotation.NonNull;

import playback.PlaybackController;

/**
 * Runs on the main looper with a playback position in ms: moves the panel's seek bar there and
 * tells the progress listener (the transcript screen follows it with the focused sentence).
 */
public final class SeekRunnable implements Runnable {
    public final PlaybackController controller;
    public final int position;

    public SeekRunnable(@NonNull PlaybackController controller, int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public void run() {
        controller.panel.setProgress(position, false);
        if (controller.progressListener != null) {
            controller.progressListener.onSeek(position);
        }
    }
}
