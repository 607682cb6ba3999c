/*
 * Immutable request body that nests a BodyFilterId under the key filter, so Gson writes
 * {"filter":{"eid":[...]}}; equality and hash delegate to the nested object.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class BodyFilter {
    @SerializedName(value = "filter")
    private final BodyFilterId filter;

    public BodyFilter(BodyFilterId filter) {
        this.filter = filter;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BodyFilter)) {
            return false;
        }

        BodyFilter rhs = (BodyFilter) other;

        // areEqual treats two nulls as equal and otherwise calls equals, which ends in
        // BodyFilterId's list comparison.
        if (!Intrinsics.areEqual(this.filter, rhs.filter)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the nested object's hash, which stays consistent with equals; this needs filter to
        // be non-null.
        int result = filter.hashCode();

        return result;
    }

    @Override
    public String toString() {
        String result = "BodyFilter(";
        result += "filter=" + filter;
        result += ')';
        return result;
    }
}
