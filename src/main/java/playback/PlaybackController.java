/*
 * Keeps one audio player and its control panel in step, holding public flags that
 * PlayerEventListener, SeekBarListener and PositionTimerTask read and write. setSource builds the
 * player and wires the panel. A seek runs from seekTo to the player and ends in
 * onPositionDiscontinuity, which clears seeking and may resume play. setPlaying ties the play
 * state to the panel, a position Timer and progressListener.
 */
package playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import audio.SeekRunnable;

import tw.welvivel.Yating.Transcriber.media.ForwardClickListener;
import tw.welvivel.Yating.Transcriber.media.PlayPauseClickListener;
import tw.welvivel.Yating.Transcriber.media.RewindClickListener;

import tw.welvivel.Yating.Transcriber.widget.MediaControlPanel;

public final class PlaybackController {

    public final MediaControlPanel panel;

    @Nullable
    public SimpleExoPlayer player;
    /**
     * True from the player's first STATE_READY until a new source or a player error; seekTo only
     * reaches the player while it holds.
     */
    public boolean prepared;

    @Nullable
    public ControlListener controlListener;

    @Nullable
    public PlaybackListener progressListener;

    @Nullable
    public Timer positionTimer;

    /**
     * Set by seekTo and cleared in onPositionDiscontinuity; resumeAfterSeek is set when a drag
     * starts during play and is consumed by that same callback.
     */
    public boolean seeking;
    public boolean resumeAfterSeek;
    public boolean hasError;

    @NonNull
    public String label = "";

    public PlaybackController(@NonNull MediaControlPanel panel) {
        this.panel = panel;
    }

    /**
     * Joins the player to a transcript's audio: a new ExoPlayer for url (kept in label) whose
     * events go to PlayerEventListener, and the panel's buttons and seek bar to their listeners.
     * The url already playing is left as it is.
     */
    public void setSource(@NonNull Context context, @NonNull String url) {
        if (url.equals(label)) {
            return;
        }
        label = url;
        // Both flags are cleared before the new player exists, so seeks are ignored until it
        // reports STATE_READY and an old error no longer reroutes them.
        prepared = false;
        hasError = false;
        // The old player is released before the field is replaced; otherwise it would stay alive
        // and its listener would keep writing into this controller.
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(new PlayerEventListener(this));
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        panel.setOnPlayPauseClickListener(new PlayPauseClickListener(this));
        panel.setOnForwardClickListener(new ForwardClickListener(this));
        panel.setOnBackwardClickListener(new RewindClickListener(this));
        panel.setOnSeekBarChangeListener(new SeekBarListener(this));
    }

    /**
     * With a prepared player the seek goes to the player and stays flagged until
     * PlayerEventListener sees DISCONTINUITY_REASON_SEEK. After an error it skips the player and
     * posts the position straight to SeekRunnable. In any other state the call does nothing.
     */
    public void seekTo(int position) {
        Log.d("notifyPositionChange", "seekTo " + position + " at window " + (player == null ? null : player.getCurrentWindowIndex()) + " mediaPlayerIsPrepared " + prepared);
        if (prepared) {
            seeking = true;
            panel.setIsSeeking(true);
            if (player != null) {
                player.seekTo(position);
            }
        } else if (hasError) {
            new Handler(Looper.getMainLooper()).post(new SeekRunnable(this, position));
        }
    }

    public void pause() {
        Log.d("MediaPlayer", "pause when isPlaying " + (player == null ? null : player.isPlaying()));
        // Acts only while playing; a later setPlaying(false) from onIsPlayingChanged is harmless
        // since the timer is already gone.
        if (player != null && player.isPlaying()) {
            if (player != null) {
                player.pause();
            }
            setPlaying(false);
        }
    }

    public void start() {
        Log.d("MediaPlayer", "start when isPlaying " + (player == null ? null : player.isPlaying()));
        if (player != null && !player.isPlaying()) {
            setPlaying(true);
            if (player != null) {
                player.play();
            }
        }
    }

    public void setPlaying(boolean isPlaying) {
        panel.setIsPlaying(isPlaying);
        if (isPlaying) {
            // A timer is created only when none exists, so repeated true calls from start() and
            // onIsPlayingChanged do not stack timers.
            if (positionTimer == null){
                Timer timer = new Timer();
                TimerTask timerTask = new PositionTimerTask(this);
                timer.scheduleAtFixedRate(timerTask, 0, 100);

                positionTimer = timer;
            }
        } else {
            if (positionTimer != null) {
                positionTimer.cancel();
                positionTimer.purge();
            }
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // true call builds a fresh one.
            positionTimer = null;
        }

        if(progressListener != null) {
            progressListener.onPlayingChanged(isPlaying);
        }
    }

    public interface ControlListener {
        void onPlay();
        void onPauseRequested();
        void onStop();

        void onSeekStart();
        void onSeekEnd();
    }

    public interface PlaybackListener {
        void onPlayingChanged(boolean isPlaying);
        void onSeek(int position);
    }
}
