/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth):
 * plain local replacement, because Google sign-in cannot run on this machine. It holds the local
 * account and its ID token, and travels in the sign-in result Intent as a Parcelable.
 */
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount implements Parcelable {
    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR = new Parcelable.Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            return fromJson(in.readString());
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };

    final String id;
    final String email;
    final String displayName;
    /** Null when the options asked for no ID token. */
    final String idToken;
    /** The audience of idToken; kept so that a silent sign-in can renew the token. */
    final String serverClientId;

    GoogleSignInAccount(String id, String email, String displayName, String idToken, String serverClientId) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        this.serverClientId = serverClientId;
    }

    public String getIdToken() {
        return idToken;
    }

    /** A JSON dump of the account, used for storage and for log messages. */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("id", id).put("email", email).put("displayName", displayName)
                .put("idToken", idToken).put("serverClientId", serverClientId).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static GoogleSignInAccount fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new GoogleSignInAccount(o.optString("id", null), o.optString("email", null),
                o.optString("displayName", null), o.optString("idToken", null), o.optString("serverClientId", null));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }
}
