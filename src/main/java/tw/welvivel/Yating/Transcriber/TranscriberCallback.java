package tw.welvivel.Yating.Transcriber;

import h9.a_2;
import h9.e_2;

/**
 * Registered once in App.onCreate with the "Transcriber" format.
 */
public final class TranscriberCallback extends a_2 {
    public TranscriberCallback(e_2 config) {
        super(config);
    }

    // Suppresses every log line.
    @Override
    public boolean b(int level, String message) {
        return false;
    }
}
