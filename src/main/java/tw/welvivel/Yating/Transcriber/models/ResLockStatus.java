/*
 * Holds a result flag from the JSON key "success" and an optional error string from "error". Only
 * the flag has a getter. equals compares both fields, and a missing error counts as 0 in the hash.
 */
package tw.welvivel.Yating.Transcriber.models;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResLockStatus {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error")
    @Nullable
    private String error;

    public final boolean isSuccess() {
        return this.success;
    }

    @NotNull
    @Override
    public String toString() {
        return "ResLockStatus(success=" + this.success + ", error=" + this.error + ')';
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) return true;
        if (!(other instanceof ResLockStatus)) return false;
        final ResLockStatus rhs = (ResLockStatus) other;
        if (this.success != rhs.success) return false;
        if (!Intrinsics.areEqual(this.error, rhs.error)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Computed as (success ? 1 : 0) * 31 + error hash. For example, success true with a null
        // error gives 31, and success false with a null error gives 0.
        int a = (this.success ? 1 : 0) * 31, b = a + (this.error == null ? 0 : this.error.hashCode());
        return b;
    }
}
