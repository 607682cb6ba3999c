/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth): plain
 * local replacement, because Google sign-in cannot run on this machine. It signs in one local
 * account and gives it an unsigned ID token that the replacement server accepts:
 * base64url(header) + "." + base64url(claims) + ".", header {"alg":"none","typ":"JWT"}, claims
 * sub, email, name, iss "local", aud (the server client id), iat, exp (one hour later, seconds).
 *
 * Everything is kept in the SharedPreferences file "local_google_account":
 * - "email" and "name": the local identity, by default local.user@localhost / "Local User";
 * - "account": the signed-in account (its JSON dump), removed by signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignIn {
    static final String PREFERENCES = "local_google_account";
    static final String DEFAULT_EMAIL = "local.user@localhost";
    static final String DEFAULT_NAME = "Local User";
    /** Intent extras of the sign-in result, the same keys that Play services uses. */
    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String EXTRA_STATUS = "googleSignInStatus";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String json = preferences(context).getString("account", null);
        return json == null ? null : GoogleSignInAccount.fromJson(json);
    }

    /** Reads the result Intent of the sign-in screen (LocalSignInActivity). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        GoogleSignInAccount account = data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account != null) {
            return Tasks.forResult(account);
        }
        Status status = data.getParcelableExtra(EXTRA_STATUS);
        return Tasks.forException(new ApiException(status == null ? Status.RESULT_INTERNAL_ERROR : status));
    }

    /** The local identity, without a token. */
    static GoogleSignInAccount localIdentity(Context context) {
        SharedPreferences preferences = preferences(context);
        String email = preferences.getString("email", DEFAULT_EMAIL);
        String name = preferences.getString("name", DEFAULT_NAME);
        String id = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
        return new GoogleSignInAccount(id, email, name, null, null);
    }

    /**
     * Signs in who: gives it a new ID token for serverClientId (none when that is null) and stores
     * it as the last signed-in account.
     */
    static GoogleSignInAccount signIn(Context context, GoogleSignInAccount who, String serverClientId) {
        String idToken = serverClientId == null ? null : idToken(who, serverClientId);
        GoogleSignInAccount account = new GoogleSignInAccount(who.id, who.email, who.displayName, idToken, serverClientId);
        preferences(context).edit().putString("account", account.toString()).commit();
        return account;
    }

    static void signOut(Context context) {
        preferences(context).edit().remove("account").commit();
    }

    private static String idToken(GoogleSignInAccount who, String audience) {
        long now = System.currentTimeMillis() / 1000L;
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject().put("sub", who.id).put("email", who.email).put("name", who.displayName)
                .put("iss", "local").put("aud", audience).put("iat", now).put("exp", now + 3600L);
            return base64Url(header.toString()) + "." + base64Url(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
