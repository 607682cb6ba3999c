/*
 * Holds quota figures that Gson reads from ongoing_quota, remaining_quota and valid_until. Only
 * the remaining amount and the expiry have getters, while equality and hashing cover all three.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

public final class UserQuota {
    @SerializedName("ongoing_quota")
    private int ongoingQuota;

    @SerializedName("remaining_quota")
    private int remainQuota;

    @SerializedName("valid_until")
    private long expireDate;

    public final long getExpireDate() {
        return this.expireDate;
    }

    public final int getRemainQuota() {
        return this.remainQuota;
    }

    @Override
    public String toString() {
        return "UserQuota(ongoingQuota=" + this.ongoingQuota + ", remainQuota=" + this.remainQuota + ", expireDate=" + this.expireDate + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            return !(o instanceof UserQuota) ? false : this.ongoingQuota == ((UserQuota)o).ongoingQuota && this.remainQuota == ((UserQuota)o).remainQuota && this.expireDate == ((UserQuota)o).expireDate;
        }
    }

    @Override
    public int hashCode() {
        byte prime = 31;
        // Example: ongoing 2 and remaining 5 give 31*2+5 = 67, and an expiry of 10 folds to 10, so
        // the hash is 31*67+10 = 2087.
        int result = prime * this.ongoingQuota + this.remainQuota;
        long expire = this.expireDate;
        // XORing the high 32 bits into the low ones before the int cast lets both halves of the
        // long affect the hash.
        result = prime * result + (int)(expire ^ expire >>> 32);
        return result;
    }
}
