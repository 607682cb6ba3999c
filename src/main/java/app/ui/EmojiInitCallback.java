package app.ui;

import android.util.Log;

/** Bridges EmojiCompat initialization results into the app's logging. */
public final class EmojiInitCallback extends p0.a_2.d_2 {
    /**
     * Logs success; the override below logs failure with its throwable.
     */
    @Override
    public void b() {
        Log.i("YTApp", "EmojiCompat initialized");
    }

    @Override
    public void a(Throwable throwable) {
        Log.e("YTApp", "EmojiCompat initialization failed", throwable);
    }
}
