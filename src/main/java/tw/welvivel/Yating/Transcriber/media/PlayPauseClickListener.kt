/*
 * Click handler that toggles playback from the player's live isPlaying state, telling the
 * controller's listener of the pause or play before the controller acts; without a player it only
 * logs.
 */
package tw.welvivel.Yating.Transcriber.media

import android.util.Log
import android.view.View

import playback.PlaybackController

class PlayPauseClickListener(private val player: PlaybackController) : (View) -> Unit {

    override fun invoke(view: View) {
        Log.d("MediaPlayer", "OnPlayPauseClick isPlaying ${player.player?.isPlaying}")
        // Nothing happens past the log line when the controller has no player.
        player.player?.let { p ->
            if (p.isPlaying) {
                player.controlListener?.onPauseRequested()
                player.pause()
            } else {
                player.controlListener?.onPlay()
                player.start()
            }
        }
    }

}
