/*
 * Runs AudioCompressTask twice on PCM from RecordingAudio. The first run goes to completion and
 * checks that the finish callback reports success, progress ends at 100 and the m4a is not empty.
 * The second run is cancelled right after execute and checks that its finish callback never runs
 * and the output file is removed. Both waits drain the main looper in a loop, because AsyncTask
 * delivers progress and results there while the work runs on a background thread.
 */
package app.ui;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import tw.welvivel.Yating.Transcriber.manager.RecordingAudio;

@RunWith(RobolectricTestRunner.class)
public class AudioCompressTaskTest {
    /** recording.pcm goes through MediaCodec and MediaMuxer into recording.m4a with progress to 100 %; cancelling deletes the output. */
    @Test
    public void compressesThePcmAndCancelDeletesTheOutput() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pcm = new File(app.getFilesDir(), "recording.pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(RecordingAudio.pcm(440, 3));
        }
        File m4a = new File(app.getFilesDir(), "recording.m4a");
        List<Integer> progress = new ArrayList<>();
        // Boxed so that null means the finish callback has not run yet; the lambda can write to it
        // because the array reference itself is effectively final.
        Boolean[] done = {null};
        AudioCompressTask task = new AudioCompressTask(pcm, m4a);
        task.uiUpdater = value -> { progress.add(value); return kotlin.Unit.INSTANCE; };
        task.finishFun = (file, ok) -> { done[0] = ok; return kotlin.Unit.INSTANCE; };
        task.execute();
        // One 20 s deadline covers both waits; when it passes, the assertions below fail instead
        // of the loop hanging.
        long end = System.currentTimeMillis() + 20000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(Boolean.TRUE, done[0]);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertTrue(m4a.length() > 0);

        AudioCompressTask cancelled = new AudioCompressTask(pcm, m4a);
        cancelled.uiUpdater = value -> kotlin.Unit.INSTANCE;
        // This callback would reset done to null, so finding TRUE afterwards proves it never ran
        // and the first run's value survived.
        cancelled.finishFun = (file, ok) -> { done[0] = null; return kotlin.Unit.INSTANCE; };
        cancelled.execute();
        // cancel(false) does not interrupt the worker, so the missing m4a checked below must come
        // from the task's own cancellation handling.
        cancelled.cancel(false);
        while (cancelled.getStatus() != android.os.AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(Boolean.TRUE, done[0]);
        assertFalse(m4a.exists());
    }
}
