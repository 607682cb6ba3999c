/*
 * Holds the navigation arguments for the transcript screen, a ListType and a transcript id, and
 * rebuilds them from a Bundle. The list type is optional and defaults to APP_LINK, while the id
 * key is required and its value must be non-null. Equality and hashing use both fields.
 */
package app.transcript;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.types.ListType;

public final class TranscriptFragmentArgs implements NavArgs {
    public final ListType listType;
    public final String transcriptId;

    public static final TranscriptFragmentArgs fromBundle(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        ListType listType;
        // Sets the class loader so that a ListType stored in the bundle can be read back as a
        // Parcelable or Serializable value.
        bundle.setClassLoader(TranscriptFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("listType")) {
            // Checks that ListType can be stored in a Bundle at all; passing either check skips
            // the throw.
            if (!Parcelable.class.isAssignableFrom(ListType.class)) {
                if (!Serializable.class.isAssignableFrom(ListType.class)) {
                    throw new UnsupportedOperationException(Intrinsics.stringPlus(ListType.class.getName(), " must implement Parcelable or Serializable or must be an Enum."));
                }
            }
            // A key that is present but holds null is rejected instead of being replaced by the
            // default.
            listType = (ListType) bundle.get("listType");
            if (listType == null) {
                throw new IllegalArgumentException("Argument \"listType\" is marked as non-null but was passed a null value.");
            }
        } else {
            // Only a missing key falls back to the default; for example, a bundle holding just id
            // yields (APP_LINK, id).
            listType = ListType.APP_LINK;
        }
        if (bundle.containsKey("id")) {
            String string = bundle.getString("id");
            if (string != null) {
                return new TranscriptFragmentArgs(listType, string);
            }
            throw new IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.");
        }
        throw new IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue");
    }

    public TranscriptFragmentArgs(ListType listType, String transcriptId) {
        Intrinsics.checkNotNullParameter(listType, "listType");
        this.listType = listType;
        // Unlike listType, transcriptId is not checked for null here; fromBundle never passes
        // null.
        this.transcriptId = transcriptId;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        // Uses instanceof, so a null obj returns false here.
        if (!(obj instanceof TranscriptFragmentArgs)) {
            return false;
        }
        TranscriptFragmentArgs transcriptFragmentArgs = (TranscriptFragmentArgs) obj;
        if (this.listType != transcriptFragmentArgs.listType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.transcriptId, transcriptFragmentArgs.transcriptId)) {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Example: a listType hash h and an id hash k give 31*h + k, built from the same two
        // fields that equals compares.
        return this.transcriptId.hashCode() + (this.listType.hashCode() * 31);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("TranscriptFragmentArgs(listType=");
        builder.append(this.listType);
        builder.append(", id=");
        return builder.append(this.transcriptId).append(')').toString();
    }
}
