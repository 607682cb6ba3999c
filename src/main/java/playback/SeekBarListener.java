/*
 * Connects the panel's seek bar to PlaybackController: a drag pauses play and notes whether to
 * resume, and the release seeks to the bar's value, which PlayerEventListener then completes.
 */
package playback;

import android.util.Log;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final PlaybackController controller;

    public SeekBarListener(@NonNull PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.v("MediaPlayer", "onProgressChanged progress " + progress + " fromUser " + fromUser);
        controller.panel.setProgress(progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d("MediaPlayer", "onStartTrackingTouch");
        if (controller.controlListener != null) {
            controller.controlListener.onSeekStart();
        }

        // resumeAfterSeek is set only when playing, so a drag that starts while paused leaves play
        // paused after the seek.
        if (controller.player != null && controller.player.isPlaying()) {
            controller.resumeAfterSeek = true;
            controller.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d("MediaPlayer", "onStopTrackingTouch");
        if (seekBar == null) {
            return;
        }
        controller.seekTo(seekBar.getProgress());
    }
}
