/*
 * Stand-in for the sign-in screen of play-services-auth (its SignInHubActivity): plain local
 * replacement, because Google sign-in cannot run on this machine. It shows nothing: it signs in
 * the local account (see GoogleSignIn), returns it with RESULT_OK and finishes. The app's
 * manifest declares it.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

public class LocalSignInActivity extends Activity {
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String serverClientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
        GoogleSignInAccount account = GoogleSignIn.signIn(this, GoogleSignIn.localIdentity(this), serverClientId);
        setResult(RESULT_OK, new Intent()
            .putExtra(GoogleSignIn.EXTRA_ACCOUNT, account)
            .putExtra(GoogleSignIn.EXTRA_STATUS, Status.RESULT_SUCCESS));
        finish();
    }
}
