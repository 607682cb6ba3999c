/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth):
 * plain local replacement, because Google sign-in cannot run on this machine. It only carries the
 * server client id that the local sign-in writes into the ID token as its audience.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** Options for the user id and basic profile, without an ID token. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    /** Set by requestIdToken; null means no ID token is requested. */
    final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private String serverClientId;

        public Builder(GoogleSignInOptions googleSignInOptions) {
            this.serverClientId = googleSignInOptions.serverClientId;
        }

        /** The local account always carries its e-mail, so there is nothing to record here. */
        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            if (serverClientId == null || serverClientId.isEmpty()) {
                throw new IllegalArgumentException("Given String is empty or null");
            }
            if (this.serverClientId != null && !this.serverClientId.equals(serverClientId)) {
                throw new IllegalArgumentException("two different server client ids provided");
            }
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}
