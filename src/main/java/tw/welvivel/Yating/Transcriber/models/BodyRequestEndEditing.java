/*
 * Immutable request body with an id under eid, a token under token and a flag under
 * completed_edit; id and token must be non-null, and equality and hash cover all three.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class BodyRequestEndEditing {
    @SerializedName(value = "eid")
    private final String id;

    @SerializedName(value = "token")
    private final String token;

    @SerializedName(value = "completed_edit")
    private final boolean end;

    public BodyRequestEndEditing(String id, String token, boolean end, int mask) {
        // Bit 4 of mask forces end to true whatever was passed: mask 4 with end false sends
        // completed_edit true, while mask 0 keeps the argument.
        if ((mask & 4) != 0) end = true;

        // These checks run after the mask step; a null id or token throws before any field is set.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(token, "token");

        this.id = id;
        this.token = token;
        this.end = end;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BodyRequestEndEditing)) {
            return false;
        }

        BodyRequestEndEditing rhs = (BodyRequestEndEditing) other;

        if (!Intrinsics.areEqual(this.id, rhs.id)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.token, rhs.token)) {
            return false;
        }

        if (!(end == rhs.end)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();

        result = 31 * result + (token.hashCode());

        // end adds 1 when true and 0 when false.
        result = 31 * result + (end ? 1 : 0);

        return result;
    }

    @Override
    public String toString() {
        String result = "BodyRequestEndEditing(";
        result += "id=" + id;
        result += ", token=" + token;
        result += ", end=" + end;
        result += ')';
        return result;
    }
}
