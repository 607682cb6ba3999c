/*
 * Carries a login reply as four nullable fields, success, newbie, profile and token, each readable
 * through a getter and none set anywhere in this class. equals, hashCode and toString all walk the
 * fields in one order, success, newbie, profile, token, so two replies holding the same values
 * compare equal and hash alike.
 */
package tw.welvivel.Yating.Transcriber.models;


import kotlin.jvm.internal.Intrinsics;

public final class ResLogin {
    private Boolean newbie;
    private UserProfile profile;
    private Boolean success;
    private String token;

    /**
     * Boolean rather than boolean, so an absent value reads as null, not false.
     */
    public final Boolean getNewbie() {
        return this.newbie;
    }

    public final UserProfile getProfile() {
        return this.profile;
    }

    public final Boolean getSuccess() {
        return this.success;
    }

    public final String getToken() {
        return this.token;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ResLogin)) {
                return false;
            }
            ResLogin resLogin = (ResLogin) obj;
            // Intrinsics.areEqual treats two nulls as equal, so a field missing on both sides
            // still matches.
            if (Intrinsics.areEqual(this.success, resLogin.success) && Intrinsics.areEqual(this.newbie, resLogin.newbie) && Intrinsics.areEqual(this.profile, resLogin.profile) && Intrinsics.areEqual(this.token, resLogin.token)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Boolean success = this.success;
        int tokenHash = 0;
        // Each null field counts 0; for example success=true alone gives 1231*31*31*31 = 36672721,
        // since Boolean.TRUE hashes to 1231.
        int successPart = (success == null ? 0 : success.hashCode()) * 31;
        Boolean newbie = this.newbie;
        int newbiePart = (successPart + (newbie == null ? 0 : newbie.hashCode())) * 31;
        UserProfile userProfile = this.profile;
        int profilePart = (newbiePart + (userProfile == null ? 0 : userProfile.hashCode())) * 31;
        String token = this.token;
        if (token != null) {
            tokenHash = token.hashCode();
        }
        return profilePart + tokenHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ResLogin(success=");
        builder.append(this.success);
        builder.append(", newbie=");
        builder.append(this.newbie);
        builder.append(", profile=");
        builder.append(this.profile);
        builder.append(", token=");
        builder.append(this.token);
        builder.append(')');
        return builder.toString();
    }
}
