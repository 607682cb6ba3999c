/*
 * Reads the export screen's navigation arguments from a Bundle, requiring a non-null transcript id
 * string.
 */
package app.export;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/**
 * Arguments of the export screen: the transcript id, under the key "id".
 */
public final class TranscriptExportFragmentArgs implements NavArgs {
    @NonNull
    public final String transcriptId;

    public TranscriptExportFragmentArgs(@NonNull String transcriptId) {
        this.transcriptId = transcriptId;
    }

    @NonNull
    public static TranscriptExportFragmentArgs fromBundle(@NonNull Bundle bundle) {
        // The class loader is set before any value is read from the bundle.
        bundle.setClassLoader(TranscriptExportFragmentArgs.class.getClassLoader());
        // A missing key and a key present with a null value fail with two different messages.
        if (!bundle.containsKey("id")) {
            throw new IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue");
        }
        String transcriptId = bundle.getString("id");
        if (transcriptId == null) {
            throw new IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.");
        }
        return new TranscriptExportFragmentArgs(transcriptId);
    }

    @NonNull
    public String getTranscriptId() {
        return transcriptId;
    }
}
