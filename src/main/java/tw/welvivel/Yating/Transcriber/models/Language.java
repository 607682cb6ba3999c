/*
 * Describes one language of an input method: its fee, id, name and short name, taken from the
 * matching JSON keys, plus the Translation entries it offers. Only the id and name have getters.
 * equals compares all five fields, and hashCode folds them in the same order with a factor of 31
 * at each step.
 */
package tw.welvivel.Yating.Transcriber.models;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Language {

    @SerializedName("fee")
    @NotNull
    private String fee;
    @SerializedName("id")
    @NotNull
    private String id;
    @SerializedName("name")
    @NotNull
    private String name;
    @SerializedName("shortName")
    @NotNull
    private String shortName;
    @SerializedName("translations")
    @NotNull
    private List<Translation> translations;

    @NotNull
    public final String getId() {
        return this.id;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    @Override
    public String toString() {
        return "Language(fee=" + this.fee + ", id=" + this.id + ", name=" + this.name + ", shortName=" + this.shortName + ", translations=" + this.translations + ')';
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) return true;
        if (!(other instanceof Language)) return false;
        final Language rhs = (Language) other;
        if (!Intrinsics.areEqual(this.fee, rhs.fee)) return false;
        if (!Intrinsics.areEqual(this.id, rhs.id)) return false;
        if (!Intrinsics.areEqual(this.name, rhs.name)) return false;
        if (!Intrinsics.areEqual(this.shortName, rhs.shortName)) return false;
        if (!Intrinsics.areEqual(this.translations, rhs.translations)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The result equals (((fee * 31 + id) * 31 + name) * 31 + shortName) * 31 + translations,
        // using each field's hash. Overflow wraps silently, which keeps the value consistent with
        // equals.
        int a = 31 * this.fee.hashCode(), b = (a + this.id.hashCode()) * 31, c = b + this.name.hashCode(), d = (c * 31) + this.shortName.hashCode();
        return (d * 31) + this.translations.hashCode();
    }
}
