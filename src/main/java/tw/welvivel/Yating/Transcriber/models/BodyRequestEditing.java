package tw.welvivel.Yating.Transcriber.models;

import a9.b_2;

import kotlin.Metadata;

import p1.l0_2;

@Metadata
public final class BodyRequestEditing {
    @b_2(value = "eid")
    private final String id;

    @b_2(value = "token")
    private final String token;

    public BodyRequestEditing(String id, String token, int mask) {
        l0_2.h(id, "id");

        this.id = id;

        // This overload always leaves token null, which is why equals and hashCode allow a null
        // token.
        this.token = null;
    }

    /**
     * Stores both values. Only id is checked, and token may be null.
     */
    public BodyRequestEditing(String id, String token) {
        l0_2.h(id, "id");

        this.id = id;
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

        if (!l0_2.c(this.id, rhs.id)) {
            return false;
        }

        if (!l0_2.c(this.token, rhs.token)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();

        // A null token contributes 0, so id "x" with token null hashes as 31 * "x".hashCode().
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
