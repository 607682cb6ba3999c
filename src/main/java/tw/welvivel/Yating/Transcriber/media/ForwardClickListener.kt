/*
 * Click handler that tells the controller's listener a seek is starting, then seeks 5000 ahead of
 * the current player position; without a player only the notice fires.
 */
package tw.welvivel.Yating.Transcriber.media

import android.view.View

import playback.PlaybackController

class ForwardClickListener(private val player: PlaybackController) : (View) -> Unit {

    override fun invoke(view: View) {
        player.controlListener?.onSeekStart()
        player.player?.let { p ->
            val position = p.currentPosition
            // The position is narrowed to Int before adding 5000.
            player.seekTo(position.toInt() + 5000)
        }
    }

}
