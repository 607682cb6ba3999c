/*
 * Immutable paging body that Gson writes as {"limit":n,"offset":m}; equality compares both
 * numbers.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

public final class BodyQuerySetting {
    @SerializedName(value = "limit")
    private final int limit;

    @SerializedName(value = "offset")
    private final int offset;

    /**
     * Values are stored unchecked, so zero or negative numbers go into the JSON as given.
     */
    public BodyQuerySetting(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BodyQuerySetting)) {
            return false;
        }

        BodyQuerySetting rhs = (BodyQuerySetting) other;

        if (!(limit == rhs.limit)) {
            return false;
        }

        if (!(offset == rhs.offset)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = limit;

        // The usual 31-multiplier combine: limit 20 and offset 40 give 20*31+40 = 660.
        result = 31 * result + offset;

        return result;
    }

    @Override
    public String toString() {
        String result = "BodyQuerySetting(";
        result += "limit=" + limit;
        result += ", offset=" + offset;
        result += ')';
        return result;
    }
}
