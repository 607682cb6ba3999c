/*
 * Editor-action callback for text fields: whatever kind it was built with, each action clears the
 * view's focus and returns false.
 */
package app.recording.listener;

import android.view.KeyEvent;
import android.widget.TextView;


public final class ClearFocusEditorActionListener implements TextView.OnEditorActionListener {

    /**
     * The three shared instances differ only in kind, and every branch of onEditorAction does the
     * same thing for every kind.
     */
    public final static ClearFocusEditorActionListener RECORDING = new ClearFocusEditorActionListener(0);

    public final static ClearFocusEditorActionListener TRANSCRIPT = new ClearFocusEditorActionListener(1);

    public final static ClearFocusEditorActionListener TRANSCRIPT_ITEM = new ClearFocusEditorActionListener(2);

    public final int kind;

    /**
     * Returning false leaves the action unconsumed, so the text view still applies its default
     * handling for the action.
     */
    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (kind) {
            default:
                view.clearFocus();
                return false;
            case 1:
                view.clearFocus();
                return false;
            case 0:
                view.clearFocus();
                return false;
        }
    }


    public ClearFocusEditorActionListener(int kind) {
        this.kind = kind;
    }
}
