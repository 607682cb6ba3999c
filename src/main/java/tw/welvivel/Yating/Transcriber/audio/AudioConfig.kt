/*
 * Shared audio format values: the ASR chunk sample rate, 16-bit mono, and the PCM file name.
 */
package tw.welvivel.Yating.Transcriber.Audio

import tw.welvivel.Yating.Controller.Asr.YatingAsrDefine

class AudioConfig {
  companion object {
    val sampleRate = YatingAsrDefine.AudioChunkConfig.sampleRate
    val byteCnt = 2
    val channelCnt = 1

    val audioFileName = "audio.pcm"
  }
}
