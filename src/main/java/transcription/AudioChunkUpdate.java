package transcription;

import tw.welvivel.Yating.Transcriber.media.AudioRecorder;

/**
 * Runs on the main looper for one recorded chunk: hands the bytes to the recorder's listener, then
 * the chunk's level in dB (20 log10 of the RMS of the 16-bit samples; silence is negative infinity).
 */
public final class AudioChunkUpdate implements Runnable {
    private final AudioRecorder recorder;
    private final byte[] buffer;

    public AudioChunkUpdate(AudioRecorder recorder, byte[] buffer) {
        this.recorder = recorder;
        this.buffer = buffer;
    }

    @Override
    public final void run() {
        AudioRecorder.AudioListener listener = recorder.listener;
        if (listener == null) {
            return;
        }
        listener.onAudioData(recorder, buffer);
        double sum = 0.0;
        int count = buffer.length / 2;
        for (int i = 0; i < count; i++) {
            int sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = count == 0 ? 0.0 : Math.sqrt(sum / count);
        listener.onLevelChanged(recorder, 20.0 * Math.log10(rms));
    }
}
