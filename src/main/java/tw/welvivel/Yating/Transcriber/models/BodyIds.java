/*
 * Immutable request body holding a list of ids that Gson writes under the key eids; equality, hash
 * and text all follow the list.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * {
 *     "eids":[
 *        "hello",
 *        "world"
 *     ]
 * }
 *
 */
public final class BodyIds {
    @SerializedName(value = "eids")
    private final List<String> ids;

    public BodyIds(List<String> ids) {
        // The list is stored as given without a null check; hashCode dereferences it, so it needs
        // a non-null list.
        this.ids = ids;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BodyIds)) {
            return false;
        }

        BodyIds rhs = (BodyIds) other;

        // Ordered, element-wise list comparison; two nulls count as equal.
        if (!Intrinsics.areEqual(this.ids, rhs.ids)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = ids.hashCode();

        return result;
    }

    @Override
    public String toString() {
        String result = "BodyIds(";
        result += "ids=" + ids;
        result += ')';
        return result;
    }
}
