/*
 * Reads the legacy transcript's navigation arguments from a Bundle into an immutable holder.
 * fromBundle checks for both keys and a non-null title before building it, and throws
 * IllegalArgumentException otherwise. The constructor takes the values as they are, without
 * checks.
 */
package legacytranscript;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Arguments of the legacy transcript: the note's id ("noteId") and its title ("title").
 */
public final class LegacyTranscriptFragmentArgs implements NavArgs {
    public final int noteId;
    public final String title;

    public static LegacyTranscriptFragmentArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(LegacyTranscriptFragmentArgs.class.getClassLoader());
        // A missing key fails even though getInt would return 0 for it, so a note id of 0 comes
        // only from an explicit value.
        if (!bundle.containsKey("noteId")) {
            throw new IllegalArgumentException("Required argument \"noteId\" is missing and does not have an android:defaultValue");
        }
        if (!bundle.containsKey("title")) {
            throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
        }
        String title = bundle.getString("title");
        // A key that is present but holds null is rejected separately from a missing key.
        if (title == null) {
            throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
        }
        return new LegacyTranscriptFragmentArgs(bundle.getInt("noteId"), title);
    }

    public LegacyTranscriptFragmentArgs(int noteId, String title) {
        this.noteId = noteId;
        this.title = title;
    }

    public int getNoteId() {
        return this.noteId;
    }

    public String getTitle() {
        return this.title;
    }
}
