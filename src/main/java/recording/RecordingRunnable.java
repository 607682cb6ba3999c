package recording;

import android.media.AudioRecord;
import android.util.Log;

import java.io.FileOutputStream;

import tw.welvivel.Yating.Transcriber.media.AudioRecorder;

/**
 * The recorder's read loop (the same body as app.transport.DispatchRunnable kind 18): reads
 * BUFFER_SIZE bytes at a time while the recorder is RECORDING, appends them to the output file and
 * posts each chunk to the main looper.
 */
public final class RecordingRunnable implements Runnable {
    private final AudioRecorder recorder;

    public RecordingRunnable(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        try {
            AudioRecord audioRecord = recorder.audioRecord;
            if (audioRecord != null) {
                audioRecord.startRecording();
            }
            while (recorder.state == AudioRecorder.State.RECORDING) {
                int bufferSize = AudioConfig.BUFFER_SIZE;
                byte[] buffer = new byte[bufferSize];
                AudioRecord currentRecord = recorder.audioRecord;
                if (currentRecord != null) {
                    currentRecord.read(buffer, 0, bufferSize);
                }
                if (!(bufferSize == 0)) {
                    FileOutputStream fileOutputStream = recorder.outputStream;
                    if (fileOutputStream != null) {
                        fileOutputStream.write(buffer);
                    }
                    recorder.handler.post(new transcription.TranscriptionUpdate(recorder, buffer));
                }
            }
            Log.v("AudioRecorder", "stop read buffer");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
