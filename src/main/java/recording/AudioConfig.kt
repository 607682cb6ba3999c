package recording

import tw.welvivel.Yating.Controller.Asr.YatingAsrDefine

/**
 * The recorder's chunk size in bytes; the same value as YatingAsrDefine.AudioChunkConfig.chunkSize.
 */
object AudioConfig {
    @JvmField
    val BUFFER_SIZE = YatingAsrDefine.AudioChunkConfig.chunkSize
}
