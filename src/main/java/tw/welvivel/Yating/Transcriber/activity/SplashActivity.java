package tw.welvivel.Yating.Transcriber.activity;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import api.ApiClient;

import b.c_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import app.network.transcript.AppUpdateManager;
import app.network.transcript.ConfigCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import k4.h_2;

import kotlin.Metadata;

import n4.g_2;

import o4.i_2;

import p4.f_2;
import p4.r_2;

import app.transport.DispatchRunnable;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;

/**
 * Splash screen. It fetches the remote config, refreshes account data for a logged-in user, and
 * attempts a silent Google sign-in, then dispatches 500 ms after the window attaches.
 */
@Metadata
public final class SplashActivity extends c_2 {

    public static final int DEFAULT_FLAGS = 0;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // DispatchRunnable runs on the main looper 500 ms after attach. Nothing here waits for the
        // config or sign-in calls to finish first.
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(this), 500);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        AppUpdateManager.Companion companion = AppUpdateManager.Companion;
        ApiClient apiClient = ApiClient.INSTANCE;
        ApiClient.transcriptApi.getAndroidConfig().enqueue(new ConfigCallback());
        ASRAccountManager accountManager = ASRAccountManager.INSTANCE;
        // Quota and avatar refreshes only start when an account is already logged in.
        if (accountManager.isLoggedIn()) {
            accountManager.refreshQuota();
            accountManager.updateAvatar();
        }
        // Sign-in options: the defaults plus an extra scope
        GoogleSignInOptions defaults = GoogleSignInOptions.y;
        new HashSet<>();
        new HashMap<>();
        Objects.requireNonNull(defaults, "null reference");
        HashSet<Scope> scopes = new HashSet<>(defaults.o);
        boolean serverAuthCodeRequested = defaults.r;
        boolean forceCodeForRefreshToken = defaults.s;
        // Unlike the sign-in screen, the ID token flag and server client id are taken unchanged
        // from the defaults, so there is no client id check here.
        boolean idTokenRequested = defaults.q;
        String serverClientId = defaults.t;
        Account account = defaults.p;
        String hostedDomain = defaults.u;
        Map<Integer, GoogleSignInOptionsExtensionParcelable> extensions = GoogleSignInOptions.T(defaults.v);
        String logSessionId = defaults.w;
        scopes.add(GoogleSignInOptions.A);
        if (scopes.contains(GoogleSignInOptions.D)) {
            Scope scope = GoogleSignInOptions.C;
            if (scopes.contains(scope)) {
                scopes.remove(scope);
            }
        }
        // Scope B is added only when the defaults request an ID token.
        if (idTokenRequested && (account == null || !scopes.isEmpty())) {
            scopes.add(GoogleSignInOptions.B);
        }
        GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, idTokenRequested, serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId, hostedDomain, extensions, logSessionId);
        GoogleSignInClient client = new GoogleSignInClient(this, gso);
        // Silent sign-in: reuse a still valid saved account or ask Google without UI
        GoogleApiClient googleApiClient = client.h;
        Context context = client.a;
        GoogleSignInOptions googleSignInOptions = client.d;
        // When f() returns 3, no silent attempt is made. If no saved result qualifies, a status-4
        // result is returned at once.
        boolean failImmediately = client.f() == 3;
        s4.a_2 logger = l4.k_2.a;
        logger.a("silentSignIn()");
        logger.a("getEligibleSavedSignInResult()");
        Objects.requireNonNull(googleSignInOptions, "null reference");
        Storage optionsStorage = Storage.getInstance(context);
        GoogleSignInOptions savedOptions;
        synchronized (optionsStorage) {
            savedOptions = optionsStorage.c;
        }
        GoogleSignInResult googleSignInResult = null;
        if (savedOptions != null) {
            Account savedAccount = savedOptions.p;
            Account requestedAccount = googleSignInOptions.p;
            // A saved result is reused only when several conditions all hold. The accounts must
            // match, where both null counts as a match. No server auth code may be requested. If
            // an ID token is requested, the saved options must request one too, with server client
            // ids passing f_2.a. Finally, the saved j() set must contain every requested element.
            if ((savedAccount == null ? requestedAccount == null : savedAccount.equals(requestedAccount)) && !googleSignInOptions.r && ((!googleSignInOptions.q || savedOptions.q && f_2.a(googleSignInOptions.t, savedOptions.t))
                    && new HashSet<>(savedOptions.j()).containsAll(new HashSet<>(googleSignInOptions.j())))) {
                Storage accountStorage = Storage.getInstance(context);
                GoogleSignInAccount savedSignInAccount;
                synchronized (accountStorage) {
                    savedSignInAccount = accountStorage.b;
                }
                // Times are compared in seconds with a 300-second margin. For example, with u at
                // 10000, the saved account is reused only while the current time is below 9700.
                if (savedSignInAccount != null && System.currentTimeMillis() / 1000L < savedSignInAccount.u - 300L) {
                    googleSignInResult = new GoogleSignInResult(savedSignInAccount, Status.s);
                }
            }
        }
        i_2 pendingResult;
        if (googleSignInResult != null) {
            logger.a("Eligible saved sign in result found");
            // Immediate results are wrapped in the same pending type as the silent attempt, so all
            // three paths feed one listener.
            BasePendingResult immediatePendingResult = new g_2<>(googleApiClient);
            immediatePendingResult.f(googleSignInResult);
            pendingResult = new i_2<>(immediatePendingResult);
        } else if (!failImmediately) {
            logger.a("trySilentSignIn()");
            com.google.android.gms.common.api.internal.b_2 silentSignIn = googleApiClient.a(new l4.g_2(googleApiClient, context, googleSignInOptions));
            pendingResult = new i_2<>(silentSignIn);
        } else {
            GoogleSignInResult googleSignInResult2 = new GoogleSignInResult(null, new Status(4, null));
            BasePendingResult immediatePendingResult2 = new g_2<>(googleApiClient);
            immediatePendingResult2.f(googleSignInResult2);
            pendingResult = new i_2<>(immediatePendingResult2);
        }
        h_2 resultConverter = GoogleSignInClient.k;
        n1.h_2 statusConverter = p4.g_2.a;
        k5.h_2 taskSource = new k5.h_2<>();
        r_2 statusListener = new r_2(pendingResult, taskSource, resultConverter, statusConverter);
        // The listener converts the pending result through the two converters into taskSource.
        pendingResult.a.b(statusListener);
    }

}
