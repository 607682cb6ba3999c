/*
 * Tracks a recorder's lifecycle through the State enum and owns the AudioRecord, the output file
 * stream and a single-thread executor. start moves STANDBY or PAUSED to RECORDING and queues a
 * DispatchRunnable on the executor. stop moves any other live state through STOPPING to STOPPED
 * and releases everything through stopRecording(true). setRecording(false) stops only the
 * AudioRecord and leaves the state and resources in place.
 */
package tw.welvivel.Yating.Transcriber.media;

import kotlin.jvm.internal.Intrinsics;

import app.transport.DispatchRunnable;

public final class AudioRecorder
{
    public static enum State
    {
        INITIALIZING,
        STANDBY,
        RECORDING,
        PAUSED,
        STOPPING,
        STOPPED
    }


    public static interface AudioListener
    {
        public abstract void onAudioData(AudioRecorder recorder, byte[] bytes);

        public abstract void onLevelChanged(AudioRecorder recorder, double level);
    }

    public java.io.FileOutputStream outputStream;
    public android.media.AudioRecord audioRecord;
    public AudioListener listener;
    public State state = State.STOPPED;
    /**
     * One worker thread, so queued work runs in order; it is shut down for good on a full stop,
     * after which execute is refused.
     */
    public final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
    public final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    public AudioRecorder()
    {
        super();
    }

    /**
     * With releaseAll false this only stops capture; with true it also marks STOPPED, drains the
     * executor, closes the stream and releases the AudioRecord, nulling each field so repeat calls
     * skip it.
     */
    public final void stopRecording(boolean releaseAll) {
        try {
            // AudioRecord.stop throws IllegalStateException on an uninitialized recorder; the
            // exception is logged and swallowed so the release steps still run.
            try {
                android.media.AudioRecord audioRecord = this.audioRecord;
                if (audioRecord != null) {
                    audioRecord.stop();
                }
            } catch (java.lang.RuntimeException error) {
                android.util.Log.d("AudioRecorder", Intrinsics.stringPlus("stop() error: ", error));
            }

            if (releaseAll) {
                this.setState(State.STOPPED);
                this.executor.shutdown();
                // the read loop ends its last write before the stream closes
                this.executor.awaitTermination(1, java.util.concurrent.TimeUnit.SECONDS);
                java.io.FileOutputStream out = this.outputStream;
                if (out != null) {
                    out.close();
                }
                this.outputStream = null;
                android.media.AudioRecord audioRecord = this.audioRecord;
                if (audioRecord != null) {
                    audioRecord.release();
                }
                this.audioRecord = null;
            }
        } catch (Throwable thrown) {
            // close() may throw a checked exception; it is passed on unchecked
            throw rethrow(thrown);
        }
    }

    public final void setState(State newState) {
        android.util.Log.d(
            "AudioRecorder",
            "state " + this.state + " -> " + newState
        );
        this.state = newState;
    }

    public final void start() {
        State state = this.state;
        // Only STANDBY or PAUSED may start; for example, a second start while RECORDING is logged
        // and ignored, so no extra read task is queued.
        if (state != State.STANDBY && state != State.PAUSED) {
            android.util.Log.e("AudioRecorder", Intrinsics.stringPlus("start error: invalid state ", state));
            return;
        }

        android.util.Log.d("AudioRecorder", "start");
        this.setState(State.RECORDING);
        this.executor.execute(new DispatchRunnable(this));
    }

    public final void stop() {
        State lastState = this.state;
        // Any state except STOPPING or STOPPED is stopped, INITIALIZING included; a repeated stop
        // is only logged.
        if (lastState != State.STOPPING && lastState != State.STOPPED) {
            android.util.Log.d("AudioRecorder", "stop");
            this.setState(State.STOPPING);
            this.stopRecording(true);
            return;
        }

        android.util.Log.e("AudioRecorder", Intrinsics.stringPlus("stop error: invalid state ", lastState));
    }

    /**
     * false stops the AudioRecord only (the pause path); true starts recording again.
     */
    public final void setRecording(boolean recording) {
        if (recording) {
            this.start();
        } else {
            this.stopRecording(false);
        }
    }

    public final void resume() {
        this.setRecording(true);
    }

    /**
     * The generic cast lets a checked exception escape without a throws clause; the
     * RuntimeException return type lets callers write throw rethrow(...), and the method never
     * actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
