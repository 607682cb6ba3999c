package tw.welvivel.Yating.Transcriber.activity;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import api.ApiClient;

import app.handlers.BaseActivity;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import tw.welvivel.Yating.Transcriber.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.button.MaterialButton;

import dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import l4.k_2;

import listener.SignOutListener;

import org.json.JSONObject;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import app.ui.ClickHandler;

/**
 * Sign-in screen. It logs a page view, builds Google sign-in options that always ask for an ID
 * token, and sends the token to the backend login through LoginCallback.
 */
@Metadata
public final class SignInActivity extends BaseActivity {
    /**
     * Both literals are equal, so the release client id is always chosen. It must match any server
     * client id already in the default options, or the check in onCreate throws.
     */
    public static final String serverClientId = Intrinsics.areEqual("release", "release") ? "YOUR_RELEASE_CLIENT_ID.apps.googleusercontent.com" : "YOUR_DEBUG_CLIENT_ID.apps.googleusercontent.com";
    public GoogleSignInClient googleSignInClient;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled here; any other code gets only the superclass handling.
        if (requestCode == 100) {
            s4.a_2 logger = k_2.a;
            // Unpack the result delivered by the Google sign-in screen
            GoogleSignInResult signInResult;
            // A missing intent still yields a result object, with no account and a fixed fallback
            // status, so the failure path below always has a status to report.
            if (data == null) {
                signInResult = new GoogleSignInResult(null, Status.u);
            } else {
                Status resultStatus = (Status) data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount resultAccount = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
                // If there is no account, the status sent back by the sign-in screen is kept when
                // present, so the logged code reflects that screen rather than the fallback.
                if (resultAccount == null) {
                    signInResult = new GoogleSignInResult(null, resultStatus == null ? Status.u : resultStatus);
                } else {
                    signInResult = new GoogleSignInResult(resultAccount, Status.s);
                }
            }
            GoogleSignInAccount signInAccount = signInResult.o;
            // Success needs both the status check and a non-null account. Anything else becomes a
            // failed Task, so getResult rethrows it as an ApiException.
            Task<GoogleSignInAccount> completedTask = signInResult.n.j() && signInAccount != null ? Tasks.forResult(signInAccount) : Tasks.forException(ApiExceptionUtil.fromStatus(signInResult.n));

            try {
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                signInWithAccount(account);
            } catch (ApiException e) {
                // The status code from the exception is both logged and sent with the
                // OnLoginFailed event.
                Log.w("SignInActivity", Intrinsics.stringPlus("signInResult:failed code=", Integer.valueOf(e.n.o)));
                TrackingEvent event = new TrackingEvent.User.OnLoginFailed(new TrackingEvent.UserInfo(TrackingEvent.AccountType.GOOGLE), new TrackingEvent.ErrorMessage("Cannot Get Google Account", Intrinsics.stringPlus("Cannot Get Google Account: ", e.n.o)));
                AmplitudeClient client = Amplitude.getInstance();
                String eventType = event.getEventType();
                JSONObject eventProperties = event.getEventProperties();
                long currentTimeMillis = System.currentTimeMillis();
                boolean valid;
                // A null or blank event type is rejected with an error log and nothing is sent.
                // The same guard repeats before every event below.
                if (Utils.c(eventType)) {
                    Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                    valid = false;
                } else {
                    valid = client.a("logEvent()");
                }
                if (valid) {
                    client.i(eventType, eventProperties, null, null, null, null, currentTimeMillis, false);
                }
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
        long currentTimeMillis = System.currentTimeMillis();
        boolean valid;
        if (Utils.c(eventType)) {
            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
            valid = false;
        } else {
            valid = client.a("logEvent()");
        }
        if (valid) {
            client.i(eventType, eventProperties, null, null, null, null, currentTimeMillis, false);
        }
        // The toast appears only when the launcher sets EXTRA_SIGN_IN_TOAST to true; it defaults
        // to false.
        if (getIntent().getBooleanExtra("EXTRA_SIGN_IN_TOAST", false)) {
            Toast.makeText(this, R.string.toast_need_sign_in, 0).show();
        }
        // Sign-in options: the defaults plus an extra scope and an ID token for the server client id
        GoogleSignInOptions defaults = GoogleSignInOptions.y;
        new HashSet<>();
        new HashMap<>();
        Objects.requireNonNull(defaults, "null reference");
        // This copies the default scopes so that adding to the set never changes the shared
        // default options.
        HashSet<Scope> scopes = new HashSet<>(defaults.o);
        boolean serverAuthCodeRequested = defaults.r;
        boolean forceCodeForRefreshToken = defaults.s;
        String existingServerClientId = defaults.t;
        Account account = defaults.p;
        String hostedDomain = defaults.u;
        Map<Integer, GoogleSignInOptionsExtensionParcelable> extensions = GoogleSignInOptions.T(defaults.v);
        String logSessionId = defaults.w;
        scopes.add(GoogleSignInOptions.A);
        String clientId = serverClientId;
        Preconditions.e(clientId);
        // This throws if the defaults already carry a server client id that differs from
        // serverClientId.
        Preconditions.b(existingServerClientId == null || existingServerClientId.equals(clientId), "two different server client ids provided");
        // When scope D is present, scope C is removed, so the two never end up in the options
        // together.
        if (scopes.contains(GoogleSignInOptions.D)) {
            Scope scope = GoogleSignInOptions.C;
            if (scopes.contains(scope)) {
                scopes.remove(scope);
            }
        }
        // The ID token flag is passed as true below, so scope B is added whenever there is no
        // account or any scope at all.
        if (account == null || !scopes.isEmpty()) {
            scopes.add(GoogleSignInOptions.B);
        }
        GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, true, serverAuthCodeRequested, forceCodeForRefreshToken, clientId, hostedDomain, extensions, logSessionId);
        this.googleSignInClient = new GoogleSignInClient(this, gso);
        ((MaterialButton) findViewById(R.id.sign_in_button)).setOnClickListener(new ClickHandler(this));
        ((TextView) findViewById(R.id.sign_in_text_policy)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Without an ID token, nothing is sent to the backend. The failure is logged with the account
     * dump, and a SignOutListener is attached to the Google client result.
     */
    public final void signInWithAccount(GoogleSignInAccount acc) {
        String str = acc.p;
        Log.i("SignInActivity", Intrinsics.stringPlus("GoogleSignInAccount.idToken present: ", Boolean.valueOf(str != null)));
        if (str != null) {
            // The dialog stays up until LoginCallback dismisses it, which happens in both the
            // failure and the response path.
            LoadingDialog loadingDialog = new LoadingDialog(this, 10);
            ((AlertDialog) loadingDialog.dialog).show();
            ApiClient apiClient = ApiClient.INSTANCE;
            // The request is asynchronous, so this method returns before the login result arrives.
            ApiClient.transcriptApi.loginWithGoogle(str).enqueue(new LoginCallback(loadingDialog, acc, this));
        }
        if (str == null) {
            TrackingEvent event = new TrackingEvent.User.OnLoginFailed(new TrackingEvent.UserInfo(TrackingEvent.AccountType.GOOGLE), new TrackingEvent.ErrorMessage("Invalid Google Account", Intrinsics.stringPlus("Invalid Google Account: no idToken\n", acc.T())));
            AmplitudeClient client = Amplitude.getInstance();
            String eventType = event.getEventType();
            JSONObject eventProperties = event.getEventProperties();
            long currentTimeMillis = System.currentTimeMillis();
            boolean valid;
            if (Utils.c(eventType)) {
                Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                valid = false;
            } else {
                valid = client.a("logEvent()");
            }
            if (valid) {
                client.i(eventType, eventProperties, null, null, null, null, currentTimeMillis, false);
            }
            // This field is assigned only in onCreate, so this path depends on onCreate having run
            // first.
            GoogleSignInClient googleSignInClient = this.googleSignInClient;
            googleSignInClient.e().b(this, new SignOutListener(this));
        }
    }
}
