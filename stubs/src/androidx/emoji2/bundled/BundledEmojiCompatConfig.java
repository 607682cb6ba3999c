/*
 * Stand-in for androidx.emoji2.bundled.BundledEmojiCompatConfig (emoji2-bundled, not served here):
 * plain local replacement. The real one loads the emoji font and its metadata bundled in the
 * library's assets; that font is not on this machine, so this loader hands EmojiCompat an empty
 * metadata table with the default typeface. EmojiCompat then initializes (InitCallback.onInitialized)
 * and processes text without finding any emoji to replace.
 */
package androidx.emoji2.bundled;

import android.content.Context;
import android.graphics.Typeface;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
        super(new EmojiCompat.MetadataRepoLoader() {
            @Override
            public void load(EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
                loaderCallback.onLoaded(MetadataRepo.create(Typeface.DEFAULT));
            }
        });
    }
}
