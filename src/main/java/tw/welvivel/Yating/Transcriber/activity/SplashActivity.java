/*
 * Shows the launch screen while starting background work: it requests the Android config, and for
 * a logged-in account refreshes quota and avatar. It also tries a silent Google sign-in. Half a
 * second after the window is attached, DispatchRunnable is posted on the main thread to move on.
 */
package tw.welvivel.Yating.Transcriber.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import api.ApiClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import app.network.transcript.ConfigCallback;

import app.transport.DispatchRunnable;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;

public final class SplashActivity extends AppCompatActivity {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The delay starts at window attach, not at onCreate, and nothing here waits for the
        // config request or the silent sign-in to finish.
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(this), 500);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        // The reply is handled by ConfigCallback on its own; this screen does not block on it.
        ApiClient.transcriptApi.getAndroidConfig().enqueue(new ConfigCallback());
        ASRAccountManager accountManager = ASRAccountManager.INSTANCE;
        // Quota and avatar refreshes are skipped for users who are not logged in.
        if (accountManager.isLoggedIn()) {
            accountManager.refreshQuota();
            accountManager.updateAvatar();
        }
        // Sign-in options: the defaults plus the e-mail
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // Unlike SignInActivity, these options request no ID token.
        GoogleSignInClient client = GoogleSignIn.getClient(this, gso);
        // Silent sign-in: reuse a still valid saved account or ask Google without UI
        client.silentSignIn();
    }

}
