/*
 * Holds the navigation arguments of the transcript list screen: which list to show and an optional
 * media URI. fromBundle rebuilds them from a navigation Bundle, falling back to the trash list
 * when listType is absent, while equals, hashCode and toString treat the pair as a value.
 */
package app.transcriptlist;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.types.ListType;

public final class TranscriptListFragmentArgs implements NavArgs {

    @NonNull
    public final ListType listType;

    @Nullable
    public final String mediaUri;

    /**
     * Default arguments match fromBundle's fallback: the trash list and no media URI.
     */
    public TranscriptListFragmentArgs() {
        this(ListType.TRASH, null);
    }

    public TranscriptListFragmentArgs(
            @NonNull ListType listType,
            @Nullable String mediaUri
    ) {
        super();
        this.listType = listType;
        this.mediaUri = mediaUri;
    }

    @NonNull
    public static final TranscriptListFragmentArgs fromBundle(@NonNull Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        // The class loader is set before reading so the ListType value can be unmarshalled from
        // the bundle.
        bundle.setClassLoader(TranscriptListFragmentArgs.class.getClassLoader());
        ListType listType;
        if (bundle.containsKey("listType")) {
            // Rejects a ListType class that could not have been stored in a Bundle.
            if (!Parcelable.class.isAssignableFrom(ListType.class) && !Serializable.class.isAssignableFrom(ListType.class)) {
                throw new UnsupportedOperationException(
                        ListType.class.getName() +
                                " must implement Parcelable or Serializable or must be an Enum."
                );
            }
            listType = (ListType) bundle.get("listType");
            // A key present with a null value is an error, unlike a missing key, which falls back
            // to TRASH.
            if (listType == null) {
                throw new IllegalArgumentException("Argument \"listType\" is marked as non-null but was passed a null value.");
            }
        } else {
            listType = ListType.TRASH;
        }
        // A missing mediaUri key and an explicit null both give null.
        String mediaUri = bundle.containsKey("mediaUri") ? bundle.getString("mediaUri") : null;
        return new TranscriptListFragmentArgs(listType, mediaUri);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TranscriptListFragmentArgs)) {
            return false;
        }
        TranscriptListFragmentArgs transcriptListFragmentArgs = (TranscriptListFragmentArgs) other;
        // listType is compared by reference, while mediaUri uses a null-aware equality.
        if (listType != transcriptListFragmentArgs.listType) {
            return false;
        }
        if (!Intrinsics.areEqual(mediaUri, transcriptListFragmentArgs.mediaUri)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Equal arguments give equal hashes: listType's hash times 31 plus the URI's hash, with 0
        // used for a null URI.
        int result = listType.hashCode() * 31;
        int mediaUriHash = 0;
        if (mediaUri != null) {
            mediaUriHash = mediaUri.hashCode();
        }
        return result + mediaUriHash;
    }

    @NonNull
    @Override
    public String toString() {
        return "TranscriptListFragmentArgs(listType=" + listType + ", mediaUri=" + mediaUri + ')';
    }
}
