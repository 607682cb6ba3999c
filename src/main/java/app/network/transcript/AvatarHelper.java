/*
 * Produces avatar display data and avatar bitmaps. getAvatarInfo hashes the full name into a
 * five-color palette and shortens the name to a label: the trailing number for speaker labels, a
 * leading emoji kept whole, or else the upper-cased first char. loadAvatar looks up a static
 * URL-keyed bitmap cache. On a miss it queues an AvatarDownloadTask, carrying the caller's
 * onUpdate, on a single-thread executor, and returns whatever the cache holds at that moment.
 */
package app.network.transcript;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;

import androidx.core.content.ContextCompat;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiSpan;

import app.tasks.AvatarDownloadTask;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

import tw.welvivel.Yating.Transcriber.App;
import tw.welvivel.Yating.Transcriber.R;

public final class AvatarHelper {

    /**
     * The hash index in getAvatarInfo selects from this list, so reordering or resizing it changes
     * the color every name gets.
     */
    public static final List<Integer> avatarColors = CollectionsKt.listOf(new Integer[]{R.color.orange_75, R.color.red_75,
            R.color.blue_75, R.color.black_77, R.color.green_75});

    /**
     * One worker thread, so queued downloads run one after another in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keyed by URL; loadAvatar only reads it.
     */
    public static final Map<String, Bitmap> bitmapCache = new LinkedHashMap<>();

    public static final AvatarHelper.AvatarInfo getAvatarInfo(String name) {
        // Kotlin Regex.matches needs the whole name to match: the two-character prefix followed by
        // one or more ASCII digits.
        Regex speakerPattern = new Regex("\u8a9e\u8005[0-9]+");
        App app = App.getInstance();
        List<Integer> colors = avatarColors;
        // The color depends only on the full original name, so a name always maps to the same
        // color. For example, the empty string hashes to 0, giving index 0 and orange_75.
        int colorRes = colors.get(Math.abs(name.hashCode()) % colors.size()).intValue();
        int backgroundColor = ContextCompat.getColor(app, colorRes);
        // An empty name skips all shortening and comes back as an empty label.
        if (name.length() != 0) {
            if (speakerPattern.matches(name)) {
                // Speaker labels keep only the number after the two-character prefix.
                name = name.substring(2);
            } else {
                if (name.length() == 0) {
                    throw new NoSuchElementException("Char sequence is empty.");
                }
                // This is the fallback label, e.g. "alice" gives "A".
                String initial = String.valueOf(Character.toUpperCase(name.charAt(0)));
                // EmojiCompat.get throws IllegalStateException if EmojiCompat has not been
                // initialized.
                CharSequence processedName = EmojiCompat.get().process(name);
                if (processedName instanceof Spannable) {
                    // Only the first span in the returned array is examined, and it replaces the
                    // label only if it starts at index 0.
                    Object[] spans = ((Spannable) processedName).getSpans(0, processedName.length() - 1,
                            EmojiSpan.class);
                    EmojiSpan firstSpan = spans.length != 0 ? (EmojiSpan) spans[0] : null;
                    if (firstSpan != null) {
                        Spannable spannable = (Spannable) processedName;
                        int spanStart = spannable.getSpanStart(firstSpan);
                        if (spanStart == 0) {
                            // A leading emoji is used as a whole instead of its first char.
                            name = processedName.subSequence(spanStart, spannable.getSpanEnd(firstSpan)).toString();
                        } else {
                            // An emoji later in the name does not count; the initial is used.
                            name = initial;
                        }
                    } else {
                        name = initial;
                    }
                } else {
                    name = initial;
                }
            }
        }
        // The color was picked from the unshortened name, so "Bob" and "B" usually get different
        // colors.
        return new AvatarInfo(backgroundColor, name);
    }

    /**
     * Returns null on a miss while the download is queued. Each missing call queues another task,
     * so repeated calls for one URL before it is cached each start a download.
     */
    public static final Bitmap loadAvatar(String url, Function1<? super Bitmap, Unit> onUpdate) {
        if (bitmapCache.get(url) == null) {
            executor.execute(new AvatarDownloadTask(url, onUpdate));
        }
        // The cache is read a second time, so a bitmap stored in between is returned.
        return bitmapCache.get(url);
    }

    public static final class AvatarInfo {

        public final String name;
        public final int backgroundColor;

        public AvatarInfo(int backgroundColor, String name) {
            this.backgroundColor = backgroundColor;
            this.name = name;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("AvatarInfo(backgroundColor=");
            builder.append(this.backgroundColor);
            builder.append(", name=");
            builder.append(this.name);
            builder.append(')');
            return builder.toString();
        }

        @Override
        public int hashCode() {
            // Folds color then name with multiplier 31, matching the two fields equals compares,
            // so equal objects hash alike.
            int result = Integer.hashCode(this.backgroundColor);
            result = result * 31 + this.name.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof AvatarInfo)) {
                return false;
            } else {
                AvatarInfo avatarInfo = (AvatarInfo)obj;
                if (this.backgroundColor != avatarInfo.backgroundColor) {
                    return false;
                } else {
                    return Objects.equals(this.name, avatarInfo.name);
                }
            }
        }
    }
}
