/*
 * Reads mono 16-bit PCM from the microphone at AudioChunkConfig.sampleRate, one chunk of
 * AudioChunkConfig.chunkSize bytes per getData call. The recorder is built in init; if
 * construction throws, it stays unassigned and isReady returns false. Callers check isReady, call
 * start, read chunks and then close.
 */
package tw.welvivel.Yating.Controller.Asr

import android.media.AudioFormat.CHANNEL_IN_MONO
import android.media.AudioFormat.ENCODING_PCM_16BIT
import android.media.AudioRecord
import android.media.MediaRecorder

import com.orhanobut.logger.Logger

import tw.welvivel.Yating.Controller.Asr.YatingAsrDefine.AudioChunkConfig

class MicDataGetter : AudioDataGetter()
{

    private lateinit var mRecorder : AudioRecord

    init {
        try {
            // The recorder's internal buffer holds four chunks, so recording can run ahead of the
            // reader.
            mRecorder = AudioRecord(MediaRecorder.AudioSource.MIC,
                AudioChunkConfig.sampleRate,       //FS
                CHANNEL_IN_MONO,
                ENCODING_PCM_16BIT,
                AudioChunkConfig.chunkSize *4)
        }
        catch (e: Exception){
            Logger.e("exception: $e")
        }
    }

    override fun isReady(): Boolean {

        if (::mRecorder.isInitialized) {
            if (mRecorder.state == AudioRecord.STATE_INITIALIZED)
                return true
        }
        return false
    }

    override fun start() {
        mRecorder.startRecording()
    }

    override fun getData(): ByteArray? {

        val byteArray = ByteArray(bufferSize())
        // This byte-array read blocks until data arrives, which fits needSleep returning false.
        mRecorder.read(byteArray, 0, byteArray.size)
        return byteArray
    }

    override fun close() {
        if (mRecorder.state == AudioRecord.STATE_INITIALIZED)
            mRecorder.stop()
        mRecorder.release()
    }


    override fun bufferSize() =  AudioChunkConfig.chunkSize

    /**
     * A microphone stream has no end, so this is always false.
     */
    override fun isEof() = false

    override fun needSleep() = false
}
