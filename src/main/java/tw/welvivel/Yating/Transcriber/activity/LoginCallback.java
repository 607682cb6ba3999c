/*
 * Handles the server's reply to a Google login request as a Retrofit callback, and each path
 * dismisses the loading dialog first. A reply counts as success only when the HTTP status is
 * successful and the body's success flag is TRUE. On success it logs an analytics event chosen by
 * the newbie flag, stores the token, profile and quota through ASRAccountManager, and then lets
 * Utils pick the next screen. An HTTP error or a rejected body logs a login-failed event and shows
 * a network toast before that same navigation. A transport failure also logs and toasts, but does
 * not navigate, so the sign-in screen stays open.
 */
package tw.welvivel.Yating.Transcriber.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import dialog.LoadingDialog;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.models.ResLogin;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;
import tw.welvivel.Yating.Transcriber.utils.Utils;

public final class LoginCallback implements Callback<ResLogin> {

    /**
     * Shown by signInWithAccount before the request is queued; both callback paths dismiss it as
     * their first step.
     */
    public final LoadingDialog loadingDialog;
    /**
     * Read only when the newbie flag is null, to add the Google account to the diagnostic event.
     */
    public final GoogleSignInAccount account;
    /**
     * Serves as the toast context and as the activity handed to openAppropriateScreen.
     */
    public final SignInActivity activity;

    public LoginCallback(LoadingDialog loadingDialog, GoogleSignInAccount acc, SignInActivity activity) {
        this.loadingDialog = loadingDialog;
        this.account = acc;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<ResLogin> call, Throwable t) {
        // Network or conversion failure: no response body exists, so the throwable text becomes
        // the event's error detail.
        Log.i("SignInActivity", Intrinsics.stringPlus("login onFailure ", t));
        this.loadingDialog.dialog.dismiss();
        TrackingEvent event = new TrackingEvent.User.OnLoginFailed(new TrackingEvent.UserInfo(TrackingEvent.AccountType.GOOGLE), new TrackingEvent.ErrorMessage("onFailure", t.toString()));
        AmplitudeClient client = Amplitude.getInstance();
        String eventType = event.getEventType();
        JSONObject eventProperties = event.getEventProperties();
        client.logEvent(eventType, eventProperties);
        Activity context = this.activity;
        Toast.makeText(context, context.getString(R.string.toast_check_network), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call<ResLogin> call, Response<ResLogin> response) {
        Log.i("SignInActivity", Intrinsics.stringPlus("login onResponse ", response));
        this.loadingDialog.dialog.dismiss();
        ResLogin body = response.body();
        // A null body counts as failure even when the status is 2xx, so body is known to be
        // non-null inside this branch.
        if (response.isSuccessful() && (body == null ? false : Intrinsics.areEqual(body.getSuccess(), Boolean.TRUE))) {
            // Boolean.TRUE, Boolean.FALSE and null each get their own success event, so a missing
            // flag is still counted as a login and is not treated as an error.
            Boolean newbie = body.getNewbie();
            if (Intrinsics.areEqual(newbie, Boolean.TRUE)) {
                TrackingEvent event = new TrackingEvent.User.OnLoginSuccess.NewUser(new TrackingEvent.UserInfo(TrackingEvent.AccountType.GOOGLE));
                AmplitudeClient client = Amplitude.getInstance();
                String eventType = event.getEventType();
                JSONObject eventProperties = event.getEventProperties();
                client.logEvent(eventType, eventProperties);
            } else if (Intrinsics.areEqual(newbie, Boolean.FALSE)) {
                TrackingEvent event = new TrackingEvent.User.OnLoginSuccess.OriginalUser(new TrackingEvent.UserInfo(TrackingEvent.AccountType.GOOGLE));
                AmplitudeClient client = Amplitude.getInstance();
                String eventType = event.getEventType();
                JSONObject eventProperties = event.getEventProperties();
                client.logEvent(eventType, eventProperties);
            } else if (newbie == null) {
                // The diagnostic text joins the whole response body and the account's string form,
                // separated by a newline.
                TrackingEvent event = new TrackingEvent.User.OnLoginSuccess.UnknownUser(new TrackingEvent.UserInfo(TrackingEvent.AccountType.GOOGLE), new TrackingEvent.ErrorMessage("Null \"newbie\" Field", "API Result: " + body + "\n Google Account: " + this.account.toString()));
                AmplitudeClient client = Amplitude.getInstance();
                String eventType = event.getEventType();
                JSONObject eventProperties = event.getEventProperties();
                client.logEvent(eventType, eventProperties);
            }
            ASRAccountManager accountManager = ASRAccountManager.INSTANCE;
            String token = body.getToken();
            // The token is written with commit, which is synchronous, so it is stored before
            // saveProfile and refreshQuota run; a null token passed to putString removes the key.
            SharedPreferences.Editor editor = ASRAccountManager.preferences.edit();
            editor.putString("ACCOUNT_TOKEN", token);
            editor.commit();
            accountManager.saveProfile(body.getProfile());
            accountManager.refreshQuota();
        } else {
            // describeResponse turns the response, whether an error status or a body with success
            // not TRUE, into the event's error text.
            TrackingEvent event = new TrackingEvent.User.OnLoginFailed(new TrackingEvent.UserInfo(TrackingEvent.AccountType.GOOGLE), new TrackingEvent.ErrorMessage("onResponse", TrackingEvent.Companion.describeResponse(response)));
            AmplitudeClient client = Amplitude.getInstance();
            String eventType = event.getEventType();
            JSONObject eventProperties = event.getEventProperties();
            client.logEvent(eventType, eventProperties);
            Activity context = this.activity;
            Toast.makeText(context, context.getString(R.string.toast_check_network), Toast.LENGTH_SHORT).show();
        }
        // Runs after both branches, so a rejected login also leaves this screen once the toast is
        // shown.
        Utils.INSTANCE.openAppropriateScreen(this.activity);
    }

}
