/*
 * Decodes the first audio track of a file on disk into 16-bit PCM chunks resampled to the ASR
 * rate. The constructor opens a MediaExtractor, picks a track and configures a MediaCodec decoder.
 * Any failure is logged and the resources are released, which leaves isReady false. Callers start
 * the decoder and then call getData repeatedly. Each call feeds at most one compressed sample in
 * and takes at most one decoded buffer out, which convertTo16k reduces to a single channel at
 * AudioChunkConfig.sampleRate. mblEof is shared by getData and isEof, and close releases both
 * codec and extractor.
 */
package tw.welvivel.Yating.Controller.Asr

import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat

import com.orhanobut.logger.Logger

import java.io.File
import java.nio.ByteBuffer

import kotlin.math.floor

import tw.welvivel.Yating.Controller.Asr.YatingAsrDefine.AudioChunkConfig

class FileDataGetter : AudioDataGetter {


    /**
     * Timeout for each dequeue call; MediaCodec reads it in microseconds, so each wait lasts at
     * most 5 ms.
     */
    private val TIMEOUT = 5000L


    private val mFile: File
    /**
     * Set once the extractor has no more samples and the end-of-stream flag has been queued; it
     * marks the end of input, not that all decoded output has been returned.
     */
    private var mblEof = false

    //audio decoder
    private lateinit var mExtractor: MediaExtractor
    private lateinit var mDecoder: MediaCodec


    constructor(filePath: String){

        mFile = File(filePath)
        if (mFile.exists() && mFile.canRead()) {

            try {
                // decoder
                var format = MediaFormat()
                mExtractor = MediaExtractor()
                mExtractor.setDataSource(mFile.canonicalPath)
                var mime = ""
                // Takes the first track whose MIME type starts with audio/; if the file has no
                // tracks at all, mime stays empty and no decoder is created.
                for (i in 0 until mExtractor.trackCount) {
                    format = mExtractor.getTrackFormat(i)
                    mime = format.getString(MediaFormat.KEY_MIME)
                    if (mime.startsWith("audio/")) {
                        mExtractor.selectTrack(i)
                        break
                    }
                }
                // Clears the frame rate before the decoder lookup so that only the audio keys take
                // part in the match.
                format.setString("frame-rate", null)
                Logger.i("Audio file Format $format,")

                if (mime.isNotEmpty()){
                    // Find a decoder for given format
                    val codecName = MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(format)
                    if (codecName != null) {
                        // configure the decoder
                        val mediaFormat = MediaFormat()
                        // getInteger throws when the track lacks a sample rate or channel count,
                        // which ends in the catch below and leaves the getter not ready.
                        val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        val channelcount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                        mediaFormat.setString(MediaFormat.KEY_MIME, mime)
                        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate)
                        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelcount)

                        // A rate outside this list aborts setup through the catch below, which
                        // calls close; mDecoder stays unassigned, so isReady returns false.
                        val validSR = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000)
                        if (!validSR.contains(sampleRate))
                            throw Exception("Sample rate is not supported")

                        // Codec-specific data from the container is copied because the fresh
                        // format holds only MIME, rate and channel count.
                        if (format.containsKey("csd-0")) {
                            val csd = format.getByteBuffer("csd-0") // ByteBuffer
                            mediaFormat.setByteBuffer("csd-0", csd)
                            // Vorbis and Opus need csd-0 too, and their csd-1 (Opus also csd-2).
                            for (csdKey in arrayOf("csd-1", "csd-2"))
                                if (format.containsKey(csdKey)) mediaFormat.setByteBuffer(csdKey, format.getByteBuffer(csdKey))
                        }

                        // Assigned only once configured, so a format the decoder refuses leaves
                        // the getter not ready; the refused decoder is released here.
                        val decoder = MediaCodec.createByCodecName(codecName)
                        try {
                            decoder.configure(mediaFormat, null, null, 0)
                        } catch (e: Exception) {
                            decoder.release()
                            throw e
                        }
                        mDecoder = decoder

                    }//codecName
                }//mime
            }
            catch (e: Exception){
                Logger.e("FileGetter open exception: ${e.cause} ${e.message}")
                // Releases whatever was created before the failure; close checks each lateinit
                // field first, so a partly built getter is handled.
                close()
            }
        }
        else{
            Logger.e("File not found $mFile")
        }
    }

    override fun isReady(): Boolean {
        // Also false when the file was deleted after opening.
        return ::mDecoder.isInitialized && mFile.exists()
    }

    override fun start() {

        // Throws if isReady is false, because mDecoder was never assigned.
        mDecoder.start()
    }

    /**
     * Returns the PCM from at most one decoded buffer. The result is an empty array when the
     * decoder has nothing ready within the timeout or reports a format change, and null on an
     * exception or a missing codec buffer. Output lags input, so early calls may return empty
     * arrays while the decoder fills.
     */
    override fun getData(): ByteArray? {
        var buffer = ByteArray(0)
        var sampleSize = 0
        var presentationTimeUs = 0L
        var inputDequeueBuffer = 0

        try {
            // After end of input only the decoder's pending output is drained; a second
            // end-of-stream buffer would make the codec throw.
            inputDequeueBuffer  = if (mblEof) -1 else mDecoder.dequeueInputBuffer(TIMEOUT)
            if (inputDequeueBuffer >= 0) {

                val inputBuffer = mDecoder.getInputBuffer(inputDequeueBuffer)
                // A missing input buffer ends the codec's input at once, and the call returns
                // null.
                if (inputBuffer == null) {
                    mDecoder.queueInputBuffer(inputDequeueBuffer, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    return null
                } else {
                    // decode more data
                    inputBuffer.clear()

                    // read the sample data into the ByteBuffer.
                    sampleSize = mExtractor.readSampleData(inputBuffer, 0)
                    // readSampleData returns a negative size when the extractor is exhausted; an
                    // empty buffer is then queued with the end-of-stream flag and timestamp 0.
                    if (sampleSize < 0) {
                        mblEof = true
                        sampleSize = 0
                    } else {
                        // the current time stamp
                        presentationTimeUs = mExtractor.sampleTime
                    }
                    mDecoder.queueInputBuffer(
                        inputDequeueBuffer,
                        0,
                        sampleSize,
                        presentationTimeUs,
                        if (mblEof) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
                    )

                    // READ next inputBytes
                    if (!mblEof) {
                        // Moves the extractor to the next sample so the following call reads fresh
                        // data.
                        mExtractor.advance()
                    }
                }
            }

            //decode
            val info = MediaCodec.BufferInfo()
            val outputDequeBuffer = mDecoder.dequeueOutputBuffer(info, TIMEOUT)
            if (outputDequeBuffer >= 0) {
                // Buffers of size 0, such as a bare end-of-stream buffer, are released without
                // conversion.
                if (info.size > 0) {
                    val outputBuffer = mDecoder.getOutputBuffer(outputDequeBuffer)
                    // The per-buffer output format gives the actual decoded rate and channel
                    // count, which can differ from the container's.
                    val mediaFormat = mDecoder.getOutputFormat(outputDequeBuffer)

                    if(outputBuffer == null) {
                        mDecoder.releaseOutputBuffer(outputDequeBuffer, false)
                        return null
                    }
                    buffer = convertTo16k(outputBuffer, mediaFormat)
                }
                mDecoder.releaseOutputBuffer(outputDequeBuffer, false)
            }
            else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outputDequeBuffer) {
                // A format change carries no data; this call returns the empty array, and later
                // calls read the new format per buffer.
                Logger.i("Format changed: ${mDecoder.outputFormat}")
            }
        }
        catch (e: Exception){
            Logger.e("Audio file read ${e.cause} ${e.message}")
            return null
        }
        return buffer
    }

    override fun close() {

        try{
            // Stops before release; the checks let close run after a failed constructor in which
            // one or both fields were never assigned.
            if(::mDecoder.isInitialized) {
                mDecoder.stop()
                mDecoder.release()
            }

            if (::mExtractor.isInitialized)
                mExtractor.release()

        }
        catch (e: Exception){
            Logger.e("FileGetter close exception ${e.cause} ${e.message}")
        }

    }


    override fun bufferSize(): Int {
        return 0
    }

    override fun isEof(): Boolean {
        // True from the moment end of input is queued, even while the decoder may still hold
        // output that getData can drain.
        return mblEof
    }

    override fun needSleep(): Boolean {
        return true
    }

    /**
     * resample decoded 16-bit PCM data to the ASR sample rate, keeping a single channel
     * @param src: decoded 16-bit pcm data
     * @param format: output format of the decoder
     * @param targetChannel: channel offset used when picking source frames
     */
    private fun convertTo16k(src : ByteBuffer, format : MediaFormat, targetChannel : Int = 0): ByteArray {
        var output = ByteArray(0)

        val sr = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        try{
            // srRatio is source frames per output sample. convertByte divides the source byte
            // count by the ratio and the channel count and is then made even, so whole 16-bit
            // samples fit. Example: stereo, ratio 3 and 12000 source bytes give floor(12000/3/2) =
            // 2000 output bytes, or 1000 samples.
            val srRatio = sr.toDouble() / AudioChunkConfig.sampleRate
            val byteNumPerFrame = channel*2
            val convertByte = floor((src.limit() / srRatio / channel)).toInt()
            output  = ByteArray(convertByte - (convertByte % 2))

            var realsourceIndex = 0
            for (index in 0 until output.size step 2) {
                //calculate the index of the next source frame
                val sourceIndex = ((index+2)*channel*srRatio).toInt()
                val nextSourceIndex = sourceIndex-(sourceIndex%(byteNumPerFrame)+targetChannel*2)
                // Each output sample copies two bytes in source order from realsourceIndex; the
                // first sample always comes from byte 0.
                output[index] = src.get(realsourceIndex)
                realsourceIndex++
                output[index+1] = src.get(realsourceIndex)
                realsourceIndex = nextSourceIndex
            }
        }
        catch(e: Exception){
            // If reading runs past src, the error is logged and the array is returned with the
            // samples filled so far.
            Logger.e("Convert to PCM 16bit ${e.cause} ${e.message}, src ${src.limit()}, sr: $sr")
        }
        return output
    }

}
