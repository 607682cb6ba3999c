/*
 * Logs the outcome of EmojiCompat initialization under the YTApp tag, at info level on success and
 * at error level with the cause on failure.
 */
package app.ui;

import android.util.Log;

/** Bridges EmojiCompat initialization results into the app's logging. */
public final class EmojiInitCallback extends androidx.emoji2.text.EmojiCompat.InitCallback {
    @Override
    public void onInitialized() {
        Log.i("YTApp", "EmojiCompat initialized");
    }

    @Override
    public void onFailed(Throwable throwable) {
        Log.e("YTApp", "EmojiCompat initialization failed", throwable);
    }
}
