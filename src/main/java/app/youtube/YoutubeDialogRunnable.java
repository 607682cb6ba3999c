package app.youtube;

import android.content.Context;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import tw.welvivel.Yating.Transcriber.fragment.dialog.youtube.YoutubeDialogFragment;

/**
 * Deferred tasks of the YouTube dialog. Variant 0 gives the link field the text size of the hidden
 * sizing text; any other value shows the keyboard for the link field.
 */
public final class YoutubeDialogRunnable implements Runnable {
    public final YoutubeDialogFragment fragment;
    public final int variant;

    public YoutubeDialogRunnable(YoutubeDialogFragment fragment, int variant) {
        this.fragment = fragment;
        this.variant = variant;
    }

    @Override
    public void run() {
        EditText urlEditText = fragment.getUrlEditText();
        if (urlEditText == null) {
            return;
        }
        if (variant == 0) {
            urlEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getUrlInvisibleText().getTextSize());
        } else {
            urlEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) urlEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(urlEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
