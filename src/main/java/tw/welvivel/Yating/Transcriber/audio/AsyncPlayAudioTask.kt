/*
 * Plays a raw 16-bit mono PCM file on a background AsyncTask through a streaming AudioTrack,
 * starting at a fraction of the file's length. onPreExecute raises the keep-playing flag before
 * doInBackground runs, and stop() lowers it from another thread, which ends the read-write loop at
 * its next check. The track is released on every exit from doInBackground.
 */
package tw.welvivel.Yating.Transcriber.Audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioFormat.CHANNEL_OUT_MONO
import android.media.AudioFormat.ENCODING_PCM_16BIT
import android.media.AudioManager
import android.media.AudioTrack
import android.os.AsyncTask

import com.orhanobut.logger.Logger

import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream

class AsyncPlayAudioTask constructor(private val mFile: File) : AsyncTask<Double?, Void?, Unit>() {
  @Volatile private var mblKeepPlaying = false
  /**
   * Minimum track buffer for the configured rate, also used as the size of each chunk read from
   * the file.
   */
  private val mMinBufferSize = AudioTrack.getMinBufferSize(
      AudioConfig.sampleRate, CHANNEL_OUT_MONO, ENCODING_PCM_16BIT)

  private val mAudioAttr = AudioAttributes.Builder()
    .setUsage(AudioAttributes.USAGE_MEDIA)
    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
    .build()

  private val mAudioFormat = AudioFormat.Builder()
    .setSampleRate(AudioConfig.sampleRate)
    .setEncoding(ENCODING_PCM_16BIT)
    .setChannelMask(CHANNEL_OUT_MONO)
    .build()

  override fun doInBackground(vararg params: Double?) {
    // Exits without playing when stop() ran after onPreExecute but before the background work
    // began.
    if (!mblKeepPlaying) return
    val localAudioTrack = AudioTrack(
        mAudioAttr, // @NonNull AudioAttributes attributes,
        mAudioFormat, // @NonNull AudioFormat format,
        mMinBufferSize, // int bufferSizeInBytes,
        AudioTrack.MODE_STREAM, // int mode,
        AudioManager.AUDIO_SESSION_ID_GENERATE // int sessionId
    )

    val buffer = ByteArray(mMinBufferSize)
    val transcodedPos = params[0] ?: 0.0
    try {
      Logger.d("===== Opening File for Playing : ${mFile.canonicalPath}===== ")
      val fileInputStream = FileInputStream(mFile)
      // Example: ratio 0.5 on a 1003-byte file gives 501, trimmed to 500 so the seek lands on a
      // sample boundary.
      var transcodedSkipLen = (transcodedPos * mFile.length()).toLong()
      // transcoded audio length should be even numbers
      transcodedSkipLen -= transcodedSkipLen % 2
      fileInputStream.channel.position(transcodedSkipLen)
      val dataInputStream = DataInputStream(fileInputStream)
      localAudioTrack.play()

      do {
        // read io
        val size = dataInputStream.read(buffer, 0, buffer.size)
        if (size == -1) break
        // write to audio track
        var writeCnt = 0
        // write may accept fewer bytes than offered, so the rest of the chunk is retried until all
        // of it is written or playback stops.
        while (mblKeepPlaying && writeCnt < size) {
          val wrCnt = localAudioTrack.write(buffer, writeCnt, size - writeCnt)
          if (wrCnt < 0) {
            Logger.e("Fail to write audio track $wrCnt")
            mblKeepPlaying = false
            break
          }
          writeCnt += wrCnt
        }
      } while (mblKeepPlaying)

      Logger.d("===== Playing Audio Completed ===== ")
      localAudioTrack.stop()
      dataInputStream.close()
      fileInputStream.close()
    } catch (e: Exception) {
      Logger.e("Audio Player exception: ${e.cause} ${e.message}")
    } finally {
      localAudioTrack.release()
    }
  }

  override fun onPreExecute() {
    mblKeepPlaying = true
  }

  fun stop() {
    mblKeepPlaying = false
  }
}
