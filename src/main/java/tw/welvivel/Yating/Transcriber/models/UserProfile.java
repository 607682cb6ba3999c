/*
 * Holds an immutable user profile whose JSON keys sub, aud, exp and iat follow JWT claim names,
 * next to email, name, picture and auth_provider. Gson fills the final fields, and the constructor
 * sets all eight for instances built in code. Each field has a getter. equals compares the six
 * strings through Intrinsics.areEqual and the two ints directly.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class UserProfile {

    @SerializedName("email")
    private final String email;

    @SerializedName("name")
    private final String name;

    @SerializedName("picture")
    private final String avatarUrl;

    @SerializedName("sub")
    private final String subject;

    @SerializedName("auth_provider")
    private final String provider;

    @SerializedName("aud")
    private final String audience;

    /**
     * The value is read into an int, so the JSON number must fit in 32 bits for Gson to parse it.
     */
    @SerializedName("exp")
    private final int expireDate;

    @SerializedName("iat")
    private final int issuedAt;

    /**
     * Parameters follow field declaration order, and all six Strings share a type, so swapped
     * string arguments still compile but land in the wrong fields.
     */
    public UserProfile(
        String email,
        String name,
        String avatarUrl,
        String subject,
        String provider,
        String audience,
        int expireDate,
        int issuedAt
    ) {
        this.email = email;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.subject = subject;
        this.provider = provider;
        this.audience = audience;
        this.expireDate = expireDate;
        this.issuedAt = issuedAt;
    }

    public final String getAudience() {
        return this.audience;
    }

    public final String getAvatarUrl() {
        return this.avatarUrl;
    }

    public final String getEmail() {
        return this.email;
    }

    public final int getExpireDate() {
        return this.expireDate;
    }

    public final int getIssuedAt() {
        return this.issuedAt;
    }

    @Override
    public String toString() {
        // Prints every field, including email and subject, so any log of this string contains
        // those values.
        return "UserProfile(email=" + this.email + ", name=" + this.name + ", avatarUrl=" + this.avatarUrl
            + ", subject=" + this.subject + ", provider=" + this.provider + ", audience=" + this.audience
            + ", expireDate=" + this.expireDate + ", issuedAt=" + this.issuedAt + ")";
    }

    public final String getName() {
        return this.name;
    }

    public final String getProvider() {
        return this.provider;
    }

    public final String getSubject() {
        return this.subject;
    }

    @Override
    public boolean equals(Object o) {
        // Comparison stops at the first differing field, checking the six strings in declaration
        // order before the two timestamps.
        if (this == o) {
            return true;
        } else if (!(o instanceof UserProfile)) {
            return false;
        } else {
            UserProfile profile = (UserProfile)o;
            if (!Intrinsics.areEqual(this.email, profile.email)) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, profile.name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.avatarUrl, profile.avatarUrl)) {
                return false;
            } else if (!Intrinsics.areEqual(this.subject, profile.subject)) {
                return false;
            } else if (!Intrinsics.areEqual(this.provider, profile.provider)) {
                return false;
            } else if (!Intrinsics.areEqual(this.audience, profile.audience)) {
                return false;
            } else if (this.expireDate != profile.expireDate) {
                return false;
            } else {
                return this.issuedAt == profile.issuedAt;
            }
        }
    }

    @Override
    public int hashCode() {
        // Multiplying after each addition gives the usual chain ((email*31 + name)*31 + ...)*31 +
        // issuedAt, and int overflow wraps silently. Example: if every string hash were 0, with
        // expireDate 2 and issuedAt 1, the result is 2*31 + 1 = 63.
        int result = this.email.hashCode() * 31;
        result = (result + this.name.hashCode()) * 31;
        result = (result + this.avatarUrl.hashCode()) * 31;
        result = (result + this.subject.hashCode()) * 31;
        result = (result + this.provider.hashCode()) * 31;
        result = (result + this.audience.hashCode()) * 31;
        result = (result + this.expireDate) * 31;
        result += this.issuedAt;
        return result;
    }
}
