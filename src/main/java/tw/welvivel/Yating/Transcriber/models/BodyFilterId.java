package tw.welvivel.Yating.Transcriber.models;

import a9.b_2;

import java.util.List;

import kotlin.Metadata;

import p1.l0_2;

@Metadata
public final class BodyFilterId {
    /**
     * This class uses the label "eid" for a list, while BodyIds uses "eids". The list is kept as
     * given, not copied.
     */
    @b_2(value = "eid")
    private final List<String> ids;

    public BodyFilterId(List<String> ids) {
        l0_2.h(ids, "ids");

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

        if (!l0_2.c(this.ids, rhs.ids)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Follows the List hash contract, so order matters: ["a","b"] and ["b","a"] hash
        // differently.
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
