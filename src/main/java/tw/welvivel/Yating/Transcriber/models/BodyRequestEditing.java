/*
 * Immutable request body that pairs an id under eid with an optional token. The four-argument
 * constructor takes a mask that can drop the token, while the two-argument one keeps both values.
 * Each constructor checks that id is non-null, but token may be null in either.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class BodyRequestEditing {
    @SerializedName(value = "eid")
    private final String id;

    @SerializedName(value = "token")
    private final String token;

    public BodyRequestEditing(String id, String token, int mask) {
        Intrinsics.checkNotNullParameter(id, "id");

        this.id = id;

        // Bit 2 of mask marks token as left out (Kotlin's default-argument form), which leaves it
        // null; equals and hashCode allow a null token.
        this.token = (mask & 2) != 0 ? null : token;
    }

    public BodyRequestEditing(String id, String token) {
        Intrinsics.checkNotNullParameter(id, "id");

        this.id = id;
        // token may be null here too; Gson omits null fields by default, so the JSON then carries
        // only eid.
        this.token = token;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BodyRequestEditing)) {
            return false;
        }

        BodyRequestEditing rhs = (BodyRequestEditing) other;

        if (!Intrinsics.areEqual(this.id, rhs.id)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.token, rhs.token)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();

        // A null token hashes as 0: id "a" (hash 97) with no token gives 97*31 = 3007.
        result = 31 * result + ((token == null ? 0 : token.hashCode()));

        return result;
    }

    @Override
    public String toString() {
        String result = "BodyRequestEditing(";
        result += "id=" + id;
        result += ", token=" + token;
        result += ')';
        return result;
    }
}
