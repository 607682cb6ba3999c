/*
 * Immutable request body with one boolean that Gson writes under the key all; equality and hash
 * are by value.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

/**
 * {
 *     "all":false
 * }
 *
 */
public final class BodyAll {
    @SerializedName(value = "all")
    private final boolean all;

    public BodyAll(boolean all) {
        this.all = all;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BodyAll)) {
            return false;
        }

        BodyAll rhs = (BodyAll) other;

        if (!(all == rhs.all)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // true hashes to 1 and false to 0, which matches equals because equals compares only the
        // flag.
        int result = all ? 1 : 0;

        return result;
    }

    @Override
    public String toString() {
        // For example, this gives BodyAll(all=true).
        String result = "BodyAll(";
        result += "all=" + all;
        result += ')';
        return result;
    }
}
