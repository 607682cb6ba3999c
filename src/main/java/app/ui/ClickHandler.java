/*
 * Routes clicks from four screens through one listener: each constructor fixes kind and target,
 * and onClick casts target back to the type that kind names. Kind 0 starts or pauses playback and
 * the seek bar from the play toggle. Kind 1 logs a login event and signs in with Google, and kind
 * 2 hides the soft keyboard and clears focus from the clicked view. Any other kind re-arms note
 * editing in the transcript fragment and posts a follow-up task.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ToggleButton;


import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import kotlin.jvm.internal.Intrinsics;

import app.transport.DispatchRunnable;

import tw.welvivel.Yating.Transcriber.Audio.AudioPlayer;
import tw.welvivel.Yating.Transcriber.ControlPanel;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.SignInActivity;
import tw.welvivel.Yating.Transcriber.audio.AutoSeekBar;
import tw.welvivel.Yating.Transcriber.fragment.transcript.legacy.LegacyTranscriptFragment;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;


/** Shared click listener; kind selects which target's behaviour runs. */
public final class ClickHandler implements View.OnClickListener {
    /**
     * Only the constructors set this, to 0 through 3, and every value other than 0, 1 and 2 takes
     * the default branch.
     */
    public final int kind;
    public final Object target;

    @Override public final void onClick(final View view) {
                    switch (kind) {
                case 0:
                    final ControlPanel controlPanel = (ControlPanel) target;
                    Intrinsics.checkNotNullParameter(controlPanel, "this$0");
                    // The toggle's state after the click says which way to go: checked means play
                    // and unchecked means pause.
                    if (((ToggleButton) controlPanel.findViewById(R.id.btn_play)).isChecked()) {
                        // A seek bar at its end is rewound so that playback starts again from the
                        // beginning.
                        if (((AutoSeekBar) controlPanel.findViewById(R.id.audioSeekBar)).getProgress() == ((AutoSeekBar) controlPanel.findViewById(R.id.audioSeekBar)).getMax()) {
                            ((AutoSeekBar) controlPanel.findViewById(R.id.audioSeekBar)).setProgress(0);
                        }
                        // A max of zero starts nothing, which also keeps the fraction below from
                        // dividing by zero.
                        if (((AutoSeekBar) controlPanel.findViewById(R.id.audioSeekBar)).getMax() != 0) {
                            AudioPlayer player = controlPanel.player;
                            if (player != null) {
                                // The start position is a fraction of the whole; for example,
                                // progress 30 of max 120 gives 0.25.
                                double progress = (double) ((AutoSeekBar) controlPanel.findViewById(R.id.audioSeekBar)).getProgress() / ((AutoSeekBar) controlPanel.findViewById(R.id.audioSeekBar)).getMax();
                                player.startPlaying(progress);
                            }
                            AutoSeekBar seekBar = (AutoSeekBar) controlPanel.findViewById(R.id.audioSeekBar);
                            // The seek bar is unpaused and set advancing even when no player is
                            // attached.
                            seekBar.paused = false;
                            seekBar.advanceProgress();
                        }
                    } else {
                        AudioPlayer player = controlPanel.player;
                        if (player != null) {
                            player.stopPlaying();
                        }
                        AutoSeekBar seekBar = (AutoSeekBar) controlPanel.findViewById(R.id.audioSeekBar);
                        seekBar.paused = true;
                        // Dropping the pending seekTask stops the bar from advancing any further.
                        seekBar.handler.removeCallbacks(seekBar.seekTask);
                    }
                    return;
                case 1:
                    final SignInActivity signInActivity = (SignInActivity) target;
                    Intrinsics.checkNotNullParameter(signInActivity, "this$0");
                    GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(signInActivity);
                    // The login event is logged on every click, before it is known whether sign-in
                    // completes.
                    final TrackingEvent event = new TrackingEvent.User.OnLogin(new TrackingEvent.UserInfo(TrackingEvent.AccountType.GOOGLE));
                    final AmplitudeClient client = Amplitude.getInstance();
                    client.logEvent(event.getEventType(), event.getEventProperties());
                    // An account already signed in skips the sign-in screen.
                    if (googleSignInAccount != null) {
                        signInActivity.signInWithAccount(googleSignInAccount);
                        return;
                    }
                    final GoogleSignInClient googleSignInClient = signInActivity.googleSignInClient;
                    if (googleSignInClient != null) {
                        // Request code 100 identifies the sign-in result when it comes back to the
                        // activity.
                        signInActivity.startActivityForResult(googleSignInClient.getSignInIntent(), 100);
                        return;
                    }
                    // Reached only when the sign-in client was never set.
                    Intrinsics.throwUninitializedPropertyAccessException("googleSignInClient");
                    throw null;
                case 2:
                    final View targetView = (View) target;
                    // Nothing happens unless the clicked view holds focus. The keyboard service
                    // comes from the target view's context, but the keyboard is hidden using the
                    // clicked view's window token.
                    if (view.hasFocus()) {
                        Context context = targetView.getContext();
                        Object service;
                        if (context == null) {
                            service = null;
                        } else {
                            service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        }
                        InputMethodManager inputMethodManager;
                        if (service instanceof InputMethodManager) {
                            inputMethodManager = (InputMethodManager) service;
                        } else {
                            inputMethodManager = null;
                        }
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        view.clearFocus();
                    }
                    return;
                    default:
                    final LegacyTranscriptFragment legacyTranscriptFragment = (LegacyTranscriptFragment) target;
                    Intrinsics.checkNotNullParameter(legacyTranscriptFragment, "this$0");
                    // Switching editing off then on drops the focus and hides the keyboard; the note
                    // then keeps to its bottom.
                    legacyTranscriptFragment.setNoteEditable(false);
                    legacyTranscriptFragment.setNoteEditable(true);
                    legacyTranscriptFragment.keepBottom = true;
                    // Posting to the main looper runs DispatchRunnable only after this click
                    // handling has returned.
                    new Handler(Looper.getMainLooper()).post(new DispatchRunnable(legacyTranscriptFragment));
                    return;
            }
    }

    /**
     * Kind 2: the target view supplies the context for the keyboard service.
     */
    public ClickHandler(final View target) {
        this.kind = 2;
        this.target=target;
    }



    /**
     * Kind 3, handled by the default branch.
     */
    public ClickHandler(final LegacyTranscriptFragment target) {
        this.kind = 3;
        this.target=target;
    }




    /**
     * Kind 1, for the sign-in button.
     */
    public ClickHandler(final SignInActivity target) {
        this.kind = 1;
        this.target=target;
    }





    /**
     * Kind 0, for the play toggle.
     */
    public ClickHandler(final ControlPanel target) {
        this.kind = 0;
        this.target=target;
    }
}
