/*
 * Click handler that notifies the controller's listener through onStop, then seeks 5000 before the
 * current position of the player, if one exists.
 */
package tw.welvivel.Yating.Transcriber.media

import android.view.View

import playback.PlaybackController

class RewindClickListener(private val player: PlaybackController) : (View) -> Unit {

    override fun invoke(view: View) {
        player.controlListener?.onStop()
        player.player?.let { p ->
            val position = p.currentPosition
            player.seekTo(position.toInt() - 5000)
        }
    }

}
