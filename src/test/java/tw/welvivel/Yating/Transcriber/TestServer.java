package tw.welvivel.Yating.Transcriber;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;

import stubs.server.ReplacementServer;
import tw.welvivel.Yating.Transcriber.service.RecordingService;

/**
 * The replacement server from stubs/, started once per test JVM on the port the app's settings name;
 * and, per test, RecordingService created for MainActivity's bindService, whose connection gets the
 * service's own binder as on Android (Robolectric hands over null otherwise).
 */
public final class TestServer {
    private static ReplacementServer server;
    public static ServiceController<RecordingService> recordingService;

    private TestServer() {
    }

    public static synchronized ReplacementServer get() {
        if (server == null) {
            ReplacementServer started = new ReplacementServer();
            try {
                started.start(ReplacementServer.DEFAULT_PORT);
            } catch (IOException e) {
                throw new IllegalStateException("replacement server cannot start", e);
            }
            server = started;
        }
        recordingService = Robolectric.buildService(RecordingService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordingService.class), recordingService.get().onBind(null));
        return server;
    }
}
