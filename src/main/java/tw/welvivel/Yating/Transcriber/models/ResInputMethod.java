/*
 * Top-level response wrapper that holds a Data object under the JSON key "data". It gives access
 * to the chain ResInputMethod → Data → InputMethod → Language → Translation. Equality and the hash
 * go through Data's own methods.
 */
package tw.welvivel.Yating.Transcriber.models;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResInputMethod {

    @SerializedName("data")
    @NotNull
    private Data data;

    @NotNull
    public final Data getData() {
        return this.data;
    }

    @NotNull
    @Override
    public String toString() {
        return "ResInputMethod(data=" + this.data + ')';
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) return true;
        if (!(other instanceof ResInputMethod)) return false;
        final ResInputMethod rhs = (ResInputMethod) other;
        if (!Intrinsics.areEqual(this.data, rhs.data)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.data.hashCode();
    }
}
