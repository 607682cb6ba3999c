/*
 * Holds a quota reply made of a success flag, an error string and a UserQuota detail, of which
 * only detail has a getter. Equality and hashing take success, detail and error in that order,
 * with two nulls counting as equal.
 */
package tw.welvivel.Yating.Transcriber.models;


import kotlin.jvm.internal.Intrinsics;

public final class ResQuota {
    private UserQuota detail;
    private Boolean success;
    private String error;

    public final UserQuota getDetail() {
        return this.detail;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ResQuota)) {
                return false;
            }
            ResQuota resQuota = (ResQuota) obj;
            if (Intrinsics.areEqual(this.success, resQuota.success) && Intrinsics.areEqual(this.detail, resQuota.detail) && Intrinsics.areEqual(this.error, resQuota.error)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Boolean success = this.success;
        int errorHash = 0;
        // A null field adds 0; for example success=false with the rest null gives 1237*31*31 =
        // 1188757, since Boolean.FALSE hashes to 1237.
        int successPart = (success == null ? 0 : success.hashCode()) * 31;
        UserQuota userQuota = this.detail;
        int detailPart = (successPart + (userQuota == null ? 0 : userQuota.hashCode())) * 31;
        String error = this.error;
        if (error != null) {
            errorHash = error.hashCode();
        }
        return detailPart + errorHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ResQuota(success=");
        // append writes any missing field as the text null.
        builder.append(this.success);
        builder.append(", detail=");
        builder.append(this.detail);
        builder.append(", error=");
        builder.append(this.error);
        builder.append(')');
        return builder.toString();
    }
}
