/*
 * Describes one translation offered by a Language: its fee, icon URL, id, name, short name, source
 * and target strings, each read from the JSON key of the same name. None of the fields has a
 * getter here. equals checks all seven in declaration order, and hashCode folds them in that same
 * order.
 */
package tw.welvivel.Yating.Transcriber.models;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Translation {

    @SerializedName("fee")
    @NotNull
    private String fee;
    @SerializedName("iconUrl")
    @NotNull
    private String iconUrl;
    @SerializedName("id")
    @NotNull
    private String id;
    @SerializedName("name")
    @NotNull
    private String name;
    @SerializedName("shortName")
    @NotNull
    private String shortName;
    @SerializedName("source")
    @NotNull
    private String source;
    @SerializedName("target")
    @NotNull
    private String target;

    @NotNull
    @Override
    public String toString() {
        return "Translation(fee=" + this.fee + ", iconUrl=" + this.iconUrl + ", id=" + this.id + ", name=" + this.name + ", shortName=" + this.shortName + ", source=" + this.source + ", target=" + this.target + ')';
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) return true;
        if (!(other instanceof Translation)) return false;
        final Translation rhs = (Translation) other;
        if (!Intrinsics.areEqual(this.fee, rhs.fee)) return false;
        if (!Intrinsics.areEqual(this.iconUrl, rhs.iconUrl)) return false;
        if (!Intrinsics.areEqual(this.id, rhs.id)) return false;
        if (!Intrinsics.areEqual(this.name, rhs.name)) return false;
        if (!Intrinsics.areEqual(this.shortName, rhs.shortName)) return false;
        if (!Intrinsics.areEqual(this.source, rhs.source)) return false;
        if (!Intrinsics.areEqual(this.target, rhs.target)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 31 before adding the next field's hash,
        // starting from fee and ending with target. Overflow wraps, and objects that are equal
        // still get equal results.
        int a = 31 * this.fee.hashCode(), b = (a + this.iconUrl.hashCode()) * 31, c = b + this.id.hashCode(), d = (c * 31) + this.name.hashCode(), e = (d * 31) + this.shortName.hashCode(), f = (e * 31) + this.source.hashCode();
        return (f * 31) + this.target.hashCode();
    }
}
