package signin;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import tw.welvivel.Yating.Transcriber.fragment.user.UserPageFragment;
import tw.welvivel.Yating.Transcriber.utils.Utils;

/**
 * Called when the Google sign-out of a log-out has finished: with the account gone the user is
 * routed to the sign-in screen. kind is the lambda's index in its class and selects nothing.
 */
public final class LogOutCompleteListener implements OnCompleteListener<Void> {
    public final UserPageFragment fragment;
    public final int kind;

    public LogOutCompleteListener(UserPageFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<Void> task) {
        Log.i("UserPageFragment", "signOut onComplete " + task.isSuccessful());
        if (this.fragment.getActivity() != null) {
            Utils.openAppropriateScreen(this.fragment.requireActivity());
        }
    }
}
