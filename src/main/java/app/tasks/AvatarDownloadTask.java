package app.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.network.transcript.AvatarHelper;

/**
 * Runs on AvatarHelper's executor: downloads the avatar at url, keeps it in the bitmap cache and
 * hands it to onUpdate on the main thread. A failed download is only logged.
 */
public final class AvatarDownloadTask implements Runnable {
    public final String url;
    public final Function1<? super Bitmap, Unit> onUpdate;

    public AvatarDownloadTask(String url, Function1<? super Bitmap, Unit> onUpdate) {
        this.url = url;
        this.onUpdate = onUpdate;
    }

    @Override
    public void run() {
        Bitmap bitmap;
        try (InputStream input = new URL(this.url).openStream()) {
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Log.w("AvatarHelper", "avatar download failed " + this.url, e);
            return;
        }
        if (bitmap == null) {
            return;
        }
        AvatarHelper.bitmapCache.put(this.url, bitmap);
        AvatarHelper.mainHandler.post(() -> this.onUpdate.invoke(bitmap));
    }
}
