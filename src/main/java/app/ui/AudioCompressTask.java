/*
 * Encodes a raw PCM file to AAC inside an MPEG-4 file on a background thread. doInBackground fills
 * the encoder's input buffers from the file, then drains its output into a MediaMuxer, and
 * publishes a percentage after each round until end of stream or cancellation. Progress and the
 * final result reach the UI thread through onProgressUpdate and onPostExecute, which forward to
 * the callbacks given by setUIUpdater and setFinishCallback. Both callbacks must be set before the
 * task runs, or those methods throw. onCancelled deletes the output file.
 */
package app.ui;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.os.Process;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

// Compress audio to AAC with android MediaCodec
public final class AudioCompressTask extends AsyncTask<Unit, Integer, Boolean> {

    public AudioCompressTask(final File inputFile, final File outputFile) {
        this.inputFile = inputFile;
        this.outputFile = outputFile;
    }

    @Override
    public Boolean doInBackground(final Unit[] params) {
        Intrinsics.checkNotNullParameter(params, "params");
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        FileInputStream inputStream = null;
        MediaMuxer mediaMuxer = null;
        MediaCodec codec = null;
        try {
            inputStream = new FileInputStream(this.inputFile);
            mediaMuxer = new MediaMuxer(this.outputFile.getCanonicalPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The format is 16000 Hz mono, and the timestamp math below treats the input as 2-byte
            // samples at this same rate.
            final MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1);
            Intrinsics.checkNotNullExpressionValue(format, "createAudioFormat(COMPRE\u2026udioConfig.sampleRate, 1)");
            codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
            Intrinsics.checkNotNullExpressionValue(codec, "createEncoderByType(COMP\u2026SED_AUDIO_FILE_MIME_TYPE)");
            final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            long presentationTimeUs = 0L;
            format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger("bitrate", 16000);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            int totalBytesRead = 0;
            int trackIndex = 0;
            boolean hasMoreInput = true;
            while (true) {
                // Feed raw PCM into the encoder until it has no free input buffer
                int inputIndex = 0;
                // inputIndex starts at 0 so the loop runs at least once. It ends when no input
                // buffer frees up within 5 ms or when the end-of-stream buffer has been queued.
                while (inputIndex != MediaCodec.INFO_TRY_AGAIN_LATER && hasMoreInput) {
                    inputIndex = codec.dequeueInputBuffer(5000L);
                    if (inputIndex >= 0) {
                        final ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                        if (inputBuffer != null) {
                            ((Buffer) inputBuffer).clear();
                            final byte[] bytes = new byte[inputBuffer.limit()];
                            // Reads at most one buffer's capacity, and a short read queues only
                            // the bytes actually read.
                            final int read = inputStream.read(bytes, 0, inputBuffer.limit());
                            if (read != -1) {
                                totalBytesRead += read;
                                inputBuffer.put(bytes, 0, read);
                                codec.queueInputBuffer(inputIndex, 0, read, presentationTimeUs, 0);
                                // The timestamp is computed after queueing, so each buffer is
                                // stamped with the time of its first sample. For example, after
                                // 32000 bytes, 16000 samples give 1000000 µs.
                                presentationTimeUs = totalBytesRead / 2 * 1000000L / 16000;
                            } else {
                                hasMoreInput = false;
                                // End of file is signalled by an empty buffer carrying the
                                // end-of-stream flag, and after it no more input is fed.
                                codec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }
                        }
                    }
                }
                // Drain encoded output into the muxer
                int outputIndex = 0;
                // Drains until no output is ready within 5 ms. Unknown return codes only go to the
                // log.
                while (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    outputIndex = codec.dequeueOutputBuffer(bufferInfo, 5000L);
                    if (outputIndex < 0) {
                        if (outputIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            if (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                                Logger.d(Intrinsics.stringPlus("Unknown return code from dequeueOutputBuffer - ", outputIndex));
                            }
                        } else {
                            final MediaFormat outputFormat = codec.getOutputFormat();
                            Intrinsics.checkNotNullExpressionValue(outputFormat, "codec.outputFormat");
                            Logger.d(Intrinsics.stringPlus("Output format changed - ", outputFormat));
                            // Adding the track and starting the muxer here, when the encoder
                            // reports its output format, is what MediaMuxer requires before any
                            // writeSampleData call.
                            trackIndex = mediaMuxer.addTrack(outputFormat);
                            mediaMuxer.start();
                        }
                    } else {
                        // Codec-config data with content is released without being written as a
                        // sample.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && bufferInfo.size != 0) {
                            codec.releaseOutputBuffer(outputIndex, false);
                        } else {
                            final ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);
                            if (outputBuffer == null) {
                                // A missing buffer ends this drain round without releasing the
                                // index.
                                break;
                            }
                            ((Buffer) outputBuffer).position(bufferInfo.offset);
                            ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                            // Position and limit were narrowed to the valid region that bufferInfo
                            // describes before the write.
                            mediaMuxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                            codec.releaseOutputBuffer(outputIndex, false);
                        }
                    }
                }
                // Gives the percent of input bytes read so far; for example, 48000 of 96000 bytes
                // gives 50.
                publishProgress((int) Math.round(((float) totalBytesRead / this.inputFile.length()) * 100.0d));
                // Stops once the last dequeued output carried exactly the end-of-stream flag, or
                // on cancellation. Both paths return true, and the finally block still releases
                // the encoder.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM || isCancelled()) {
                    inputStream.close();
                    mediaMuxer.stop();
                    mediaMuxer.release();
                    Logger.d("Compression blDone ...");
                    return true;
                }
            }
        } catch (final FileNotFoundException e) {
            Logger.e(e, "File not found!");
        } catch (final IOException e) {
            Logger.e(e, "IO exception!");
        } catch (final IllegalStateException e) {
            Logger.e(e, "Illegal state!");
        } finally {
            // The encoder is released on every path, and after a failure the input and the muxer
            // are freed too (a second close or release does nothing).
            if (codec != null) {
                codec.release();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (mediaMuxer != null) {
                    mediaMuxer.release();
                }
            } catch (final IOException | IllegalStateException e) {
                // Errors while releasing are only logged, never rethrown.
                Logger.e(e, "Release failed!");
            }
        }
        // Reached only after one of the caught exceptions.
        return false;
    }

    public final File inputFile;
    public final File outputFile;
    /**
     * Called with the output file and whether encoding succeeded, and must be set before the task
     * finishes.
     */
    public Function2<? super File, ? super Boolean, Unit> finishFun;
    /**
     * Called with each percent that doInBackground publishes, and must be set before the first one
     * arrives.
     */
    public Function1<? super Integer, Unit> uiUpdater;

    public final void setUIUpdater(Function1<? super Integer, Unit> uiUpdater) {
        this.uiUpdater = uiUpdater;
    }

    public final void setFinishCallback(Function2<? super File, ? super Boolean, Unit> finishFun) {
        this.finishFun = finishFun;
    }

    @Override
    public void onPostExecute(final Boolean blDone) {
        final Function2<? super File, ? super Boolean, Unit> finishFun = this.finishFun;
        if (finishFun == null) {
            Intrinsics.throwUninitializedPropertyAccessException("finishFun");
            throw null;
        }
        // Success needs a true result and no cancellation; a null result counts as failure.
        finishFun.invoke(outputFile, (blDone != null && blDone.booleanValue()) && !isCancelled());
    }

    @Override
    public void onProgressUpdate(final Integer[] values) {
        Intrinsics.checkNotNullParameter(values, "values");
        final Function1<? super Integer, Unit> uiUpdater = this.uiUpdater;
        if (uiUpdater != null) {
            // Only the first published value is used.
            uiUpdater.invoke(values[0]);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("uiUpdater");
            throw null;
        }
    }

    @Override
    protected void onCancelled() {
        Logger.d("on cancelled");
        // Removes the partly written output. After a cancel, AsyncTask calls this instead of
        // onPostExecute, so the finish callback does not run.
        this.outputFile.delete();
    }
}
