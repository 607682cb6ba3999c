package tw.welvivel.Yating.Transcriber.models;

import a9.b_2;

import kotlin.Metadata;

import p1.l0_2;

/**
 * Equal infos share id, email and permission. hashCode calls hashCode on all three fields, so each
 * must be non-null before hashing.
 */
@Metadata
public final class TranscriptShareInfo {
    @b_2("userId")
    private String id;

    @b_2("userEmail")
    private String email;

    @b_2("permission")
    private TranscriptSharePermission permission;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TranscriptShareInfo)) return false;
        TranscriptShareInfo that = (TranscriptShareInfo) o;
        if (!l0_2.c(id, that.id)) return false;
        if (!l0_2.c(email, that.email)) return false;
        // permission is an enum, so == compares exact constants.
        return permission == that.permission;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + email.hashCode();
        result = 31 * result + permission.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "TranscriptShareInfo(" +
                "id=" + id +
                ", email=" + email +
                ", permission=" + permission +
                ')';
    }
}
