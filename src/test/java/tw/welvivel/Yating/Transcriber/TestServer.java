package tw.welvivel.Yating.Transcriber;

import java.io.IOException;

import stubs.server.ReplacementServer;

/** The replacement server from stubs/, started once per test JVM on the port the app's settings name. */
public final class TestServer {
    private static ReplacementServer server;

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
        return server;
    }
}
