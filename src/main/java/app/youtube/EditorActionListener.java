/*
 * Provides four shared editor-action listeners that differ only in a kind code; every kind clears
 * focus from the text view and leaves the action unconsumed.
 */
package app.youtube;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public static final EditorActionListener youtubeAction = new EditorActionListener(0);
    public static final EditorActionListener exportAction = new EditorActionListener(1);
    public static final EditorActionListener adapterAction = new EditorActionListener(2);
    public static final EditorActionListener transcriptAction = new EditorActionListener(3);

    public final int kind;

    public EditorActionListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onEditorAction(
            TextView textView, final int actionId, KeyEvent keyEvent
    ) {
        // All four branches clear focus in the same way, so the kind value changes no behaviour.
        switch (kind) {
            case 0:
                textView.clearFocus();
                break;
            case 1:
                textView.clearFocus();
                break;
            case 2:
                textView.clearFocus();
                break;
            default:
                textView.clearFocus();
                break;
        }
        // Returning false reports the action as not consumed, so the framework still applies its
        // own handling for it.
        return false;
    }
}
