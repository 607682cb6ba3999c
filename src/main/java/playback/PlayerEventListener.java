package playback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;

import com.google.android.exoplayer2.Player;
import audio.SeekRunnable;

public final class PlayerEventListener implements Player.EventListener {

    public final PlaybackController controller;

    public PlayerEventListener(@NonNull PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // States STATE_IDLE to STATE_ENDED are handled; any other value is ignored.
        switch (state) {
            case Player.STATE_BUFFERING:
                Log.v("MediaPlayer", "Buffering percent " + (controller.player == null ? null : controller.player.getBufferedPercentage()));
                // Buffered position from the percentage, e.g. 60000 ms at 25% gives 15000.
                controller.panel.setSecondaryProgress((int) (controller.player.getDuration() * controller.player.getBufferedPercentage() / 100));
                break;
            // At the end, rewind to 0, stop the position timer and clear play-when-ready so
            // playback does not restart by itself.
            case Player.STATE_ENDED:
                Log.d("MediaPlayer", "Audio Complete");
                controller.seekTo(0);
                controller.setPlaying(false);
                if (controller.player == null) {
                    return;
                }
                controller.player.setPlayWhenReady(false);
                break;
            case Player.STATE_READY:
                // Setup runs only on the first ready report; later ones return before it.
                if (controller.prepared) {
                    return;
                }

                // Audio is ready
                Log.v("MediaPlayer", "Prepare Finished");
                controller.prepared = true;
                controller.panel.setTotalTime((int) controller.player.getDuration());
                controller.panel.setEnable(true);
            // Reached from the first ready report as well as from STATE_IDLE, so both enable the
            // seek bar.
            case Player.STATE_IDLE:
                controller.panel.setSeekBarEnable(true);
            default:
                return;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("MediaPlayer","onPlayer error " + error);
        
        // From now on seekTo posts positions to SeekRunnable directly, without asking the player.
        controller.hasError = true;
        controller.prepared = false;
        // Disable the control panel
        controller.panel.setEnable(false);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        switch (reason) {
            // Only a seek is handled. The seek ends here: the new position is posted, playback
            // resumes if the seek began while playing, then the seeking flag is cleared.
            case Player.DISCONTINUITY_REASON_SEEK:
                Log.d("MediaPlayer","OnSeekComplete and shouldResumePlayingAfterSeek: " + controller.resumeAfterSeek);

                int seekPosition = (int) controller.player.getCurrentPosition();
                new Handler(Looper.getMainLooper()).post(new SeekRunnable(controller, seekPosition));

                if (controller.resumeAfterSeek) {
                    controller.resumeAfterSeek = false;
                    controller.start();
                }
                controller.seeking = false;
                controller.panel.setIsSeeking(false);
                break;
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Keeps the panel and the timer in step with play or pause changes that start in the
        // player.
        controller.setPlaying(isPlaying);
    }
}
