/*
 * Holds one transcript share entry, which Gson fills from the JSON keys userId, userEmail and
 * permission. Equality and hashing use all three fields, so two entries match only when id, email
 * and permission all agree.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class TranscriptShareInfo {
    @SerializedName("userId")
    private String id;

    @SerializedName("userEmail")
    private String email;

    @SerializedName("permission")
    private TranscriptSharePermission permission;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TranscriptShareInfo)) return false;
        TranscriptShareInfo that = (TranscriptShareInfo) o;
        if (!Intrinsics.areEqual(id, that.id)) return false;
        if (!Intrinsics.areEqual(email, that.email)) return false;
        return permission == that.permission;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier chain in field order id, email, permission, and reordering these
        // steps changes every hash value.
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
