/*
 * Shows the Google sign-in screen and turns a chosen Google account into a server login. onCreate
 * logs a page view, builds a GoogleSignInClient that asks for an ID token for serverClientId, and
 * wires the sign-in button and the policy link. The chosen account comes back through
 * onActivityResult under request code 100 and goes to signInWithAccount. That method sends the ID
 * token to the transcript API, with LoginCallback handling the reply, or reports and signs out an
 * account that has no token. googleSignInClient is assigned in onCreate and is dereferenced in
 * signInWithAccount, so it must exist before a result arrives.
 */
package tw.welvivel.Yating.Transcriber.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import api.ApiClient;

import app.handlers.BaseActivity;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;

import dialog.LoadingDialog;

import kotlin.jvm.internal.Intrinsics;

import listener.SignOutListener;

import org.json.JSONObject;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import app.ui.ClickHandler;

public final class SignInActivity extends BaseActivity {
    public static final String serverClientId = Intrinsics.areEqual("release", "release") ? "YOUR_RELEASE_CLIENT_ID.apps.googleusercontent.com" : "YOUR_DEBUG_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Null until onCreate runs; signInWithAccount uses it to sign out accounts that lack an ID
     * token.
     */
    public GoogleSignInClient googleSignInClient;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code get only the base class handling.
        if (requestCode == 100) {
            // Unpack the result delivered by the Google sign-in screen
            Task<GoogleSignInAccount> completedTask = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when Google sign-in failed or was cancelled, so
                // only a real account reaches signInWithAccount.
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                signInWithAccount(account);
            } catch (ApiException e) {
                Log.w("SignInActivity", Intrinsics.stringPlus("signInResult:failed code=", Integer.valueOf(e.getStatusCode())));
                // The failure is logged and tracked only; no toast is shown, and the user stays on
                // this screen.
                TrackingEvent event = new TrackingEvent.User.OnLoginFailed(new TrackingEvent.UserInfo(TrackingEvent.AccountType.GOOGLE), new TrackingEvent.ErrorMessage("Cannot Get Google Account", Intrinsics.stringPlus("Cannot Get Google Account: ", e.getStatusCode())));
                AmplitudeClient client = Amplitude.getInstance();
                String eventType = event.getEventType();
                JSONObject eventProperties = event.getEventProperties();
                client.logEvent(eventType, eventProperties);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sign_in);
        TrackingEvent.PageView pageView = new TrackingEvent.PageView(TrackingEvent.Page.LOG_IN, null);
        AmplitudeClient client = Amplitude.getInstance();
        String eventType = pageView.getEventType();
        JSONObject eventProperties = pageView.getEventProperties();
        client.logEvent(eventType, eventProperties);
        // Set by whoever launched this screen, to explain why sign-in is being asked for.
        if (getIntent().getBooleanExtra("EXTRA_SIGN_IN_TOAST", false)) {
            Toast.makeText(this, R.string.toast_need_sign_in, Toast.LENGTH_SHORT).show();
        }
        // Sign-in options: the defaults plus an extra scope and an ID token for the server client id
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(serverClientId).build();
        // Kept in a field so signInWithAccount can later call signOut on the same client.
        this.googleSignInClient = GoogleSignIn.getClient(this, gso);
        ((MaterialButton) findViewById(R.id.sign_in_button)).setOnClickListener(new ClickHandler(this));
        ((TextView) findViewById(R.id.sign_in_text_policy)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void signInWithAccount(GoogleSignInAccount acc) {
        // The server login needs the ID token; it is null when the options did not request one or
        // Google did not return one.
        String idToken = acc.getIdToken();
        Log.i("SignInActivity", Intrinsics.stringPlus("GoogleSignInAccount.idToken present: ", Boolean.valueOf(idToken != null)));
        if (idToken != null) {
            // Dismissed by LoginCallback in both onResponse and onFailure.
            LoadingDialog loadingDialog = new LoadingDialog(this, 10);
            loadingDialog.dialog.show();
            // The request runs asynchronously; LoginCallback receives this activity so it can show
            // toasts and navigate from here.
            ApiClient.transcriptApi.loginWithGoogle(idToken).enqueue(new LoginCallback(loadingDialog, acc, this));
        }
        // The two checks are exclusive, so exactly one path runs for each account.
        if (idToken == null) {
            TrackingEvent event = new TrackingEvent.User.OnLoginFailed(new TrackingEvent.UserInfo(TrackingEvent.AccountType.GOOGLE), new TrackingEvent.ErrorMessage("Invalid Google Account", Intrinsics.stringPlus("Invalid Google Account: no idToken\n", acc.toString())));
            AmplitudeClient client = Amplitude.getInstance();
            String eventType = event.getEventType();
            JSONObject eventProperties = event.getEventProperties();
            client.logEvent(eventType, eventProperties);
            // SignOutListener is attached with this activity, so completion is delivered while the
            // activity is active.
            this.googleSignInClient.signOut().addOnCompleteListener(this, new SignOutListener(this));
        }
    }
}
