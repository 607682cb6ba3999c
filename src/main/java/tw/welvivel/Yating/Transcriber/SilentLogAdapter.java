/*
 * Plugs into the Logger library with a format strategy but reports no level as loggable, so Logger
 * output goes nowhere.
 */
package tw.welvivel.Yating.Transcriber;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;

public final class SilentLogAdapter extends AndroidLogAdapter {
    public SilentLogAdapter(FormatStrategy config) {
        super(config);
    }

    // Suppresses every log line.
    @Override
    public boolean isLoggable(int level, String message) {
        return false;
    }
}
