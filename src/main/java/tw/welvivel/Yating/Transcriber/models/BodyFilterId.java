/*
 * Immutable holder for a list of id strings that Gson writes under the key eid; equality, hash and
 * text all follow the list.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BodyFilterId {
    @SerializedName(value = "eid")
    private final List<String> ids;

    public BodyFilterId(List<String> ids) {
        // Rejects a null list up front, so hashCode and toString need no null checks.
        Intrinsics.checkNotNullParameter(ids, "ids");

        this.ids = ids;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BodyFilterId)) {
            return false;
        }

        BodyFilterId rhs = (BodyFilterId) other;

        // List equality is element-wise and ordered, so ["a","b"] and ["b","a"] differ.
        if (!Intrinsics.areEqual(this.ids, rhs.ids)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses List.hashCode, which depends on both the elements and their order.
        int result = ids.hashCode();

        return result;
    }

    @Override
    public String toString() {
        String result = "BodyFilterId(";
        result += "ids=" + ids;
        result += ')';
        return result;
    }
}
