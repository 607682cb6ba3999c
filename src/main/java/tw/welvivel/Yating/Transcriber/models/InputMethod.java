/*
 * Describes one input method as a type string plus the languages it offers, read from the JSON
 * keys "type" and "languages". Equality and the hash cover both fields, in that order. Only
 * getters are shown; no constructor or setter assigns the fields here.
 */
package tw.welvivel.Yating.Transcriber.models;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InputMethod {

    @SerializedName("languages")
    @NotNull
    private List<Language> languages;
    @SerializedName("type")
    @NotNull
    private String type;

    @NotNull
    public final List<Language> getLanguages() {
        return this.languages;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }

    @NotNull
    @Override
    public String toString() {
        return "InputMethod(languages=" + this.languages + ", type=" + this.type + ')';
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) return true;
        if (!(other instanceof InputMethod)) return false;
        final InputMethod rhs = (InputMethod) other;
        if (!Intrinsics.areEqual(this.languages, rhs.languages)) return false;
        if (!Intrinsics.areEqual(this.type, rhs.type)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Computed as 31 * languages.hashCode() + type.hashCode(). For example, an empty list
        // (hash 1) with type "a" (hash 97) gives 31 + 97 = 128.
        int a = 31 * this.languages.hashCode(), b = a + this.type.hashCode();
        return b;
    }
}
