/*
 * Downloads a bitmap on a background thread by trying candidate URLs in order and returning the
 * result of the first one that opens without an exception. On the main thread that bitmap is set
 * on an image view held only weakly, so the task does not keep the view alive, and a null result
 * leaves the view unchanged.
 */
package app.youtube;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ImageLoadTask extends AsyncTask<List<String>, Void, Bitmap> {

    public final WeakReference<ImageView> imageViewRef;

    public ImageLoadTask(final WeakReference<ImageView> imageViewRef) {
        this.imageViewRef = imageViewRef;
    }

    @Override
    public Bitmap doInBackground(final List<String>... urls) {
        Intrinsics.checkNotNullParameter(urls, "urls");
        // Only the first list passed to execute is read; any further lists are ignored.
        for (final String url : urls[0]) {
            Bitmap bitmap = null;
            try {
                final URL imaUrl = new URL(url);
                try (final InputStream inputStream = FirebasePerfUrlConnection.openStream(imaUrl)) {
                    // decodeStream returns null for data it cannot decode, and that null is still
                    // returned without trying later URLs.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (final Exception e) {
                Log.e("DownloadImageTask", String.valueOf(e.getMessage()));
                e.printStackTrace();
                continue;
            }

            // the first URL that opens without an error decides the result
            return bitmap;
        }
        // Reached when the list is empty or every URL threw.
        return null;
    }

    @Override
    public void onPostExecute(final Bitmap result) {
        if (result != null) {
            // The view may have been collected while the download ran.
            final ImageView imageView = this.imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(result);
            }
        }
    }
}
