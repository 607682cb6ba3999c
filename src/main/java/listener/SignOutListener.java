package listener;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import tw.welvivel.Yating.Transcriber.activity.SignInActivity;

/**
 * Called when the Google sign-out after a sign-in without an ID token has finished; the user stays
 * on the sign-in screen and can try again.
 */
public final class SignOutListener implements OnCompleteListener<Void> {
    public final SignInActivity activity;

    public SignOutListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        Log.i("SignInActivity", "signOut onComplete " + task.isSuccessful());
    }
}
