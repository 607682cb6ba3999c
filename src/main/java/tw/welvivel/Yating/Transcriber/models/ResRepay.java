/*
 * Holds a success flag and an optional error string from the JSON keys "success" and "error". It
 * has the same fields and the same equality and hash rules as ResLockStatus, but no getter. It is
 * a distinct class, so equals never matches an instance of the other type.
 */
package tw.welvivel.Yating.Transcriber.models;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResRepay {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error")
    @Nullable
    private String error;

    @NotNull
    @Override
    public String toString() {
        return "ResRepay(success=" + this.success + ", error=" + this.error + ')';
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) return true;
        if (!(other instanceof ResRepay)) return false;
        final ResRepay rhs = (ResRepay) other;
        if (this.success != rhs.success) return false;
        if (!Intrinsics.areEqual(this.error, rhs.error)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A null error adds 0, so success true with no error hashes to 31.
        int a = (this.success ? 1 : 0) * 31, b = a + (this.error == null ? 0 : this.error.hashCode());
        return b;
    }
}
