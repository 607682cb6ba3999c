package tw.welvivel.Yating.Transcriber.models;

import a9.b_2;

import kotlin.Metadata;

import p1.l0_2;

@Metadata
public final class BodyFilter {
    @b_2(value = "filter")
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

        if (!l0_2.c(this.filter, rhs.filter)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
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
