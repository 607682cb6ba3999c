/*
 * Request body holding a single id string, which is serialised under the JSON key "eid" rather
 * than "id". The id is set once in the constructor and cannot change afterwards. equals, hashCode
 * and toString all depend only on it.
 */
package tw.welvivel.Yating.Transcriber.models;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepayBody {

    @SerializedName("eid")
    @NotNull
    private final String id;

    public RepayBody(@NotNull final String id) {
        // Throws at construction when id is null, so the field is never null and hashCode can
        // dereference it safely.
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
    }

    @NotNull
    @Override
    public String toString() {
        return "RepayBody(id=" + this.id + ')';
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) return true;
        if (!(other instanceof RepayBody)) return false;
        final RepayBody rhs = (RepayBody) other;
        if (!Intrinsics.areEqual(this.id, rhs.id)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }
}
