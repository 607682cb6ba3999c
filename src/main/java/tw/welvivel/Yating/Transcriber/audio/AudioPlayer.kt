/*
 * Starts playback by telling any earlier task to stop, then launching a fresh task at the given
 * fraction of the file.
 */
package tw.welvivel.Yating.Transcriber.Audio

import java.io.File

class AudioPlayer constructor(private val mFile: File) {
  private var mAsyncPlayAudioTask: AsyncPlayAudioTask? = null

  fun startPlaying(progressRatio: Double) {
    stopPlaying()
    mAsyncPlayAudioTask = AsyncPlayAudioTask(mFile)
    mAsyncPlayAudioTask?.execute(progressRatio)
  }

  fun stopPlaying() {
    mAsyncPlayAudioTask?.stop()
    mAsyncPlayAudioTask = null
  }
}
