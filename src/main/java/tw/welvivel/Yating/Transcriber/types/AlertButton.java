/*
 * Pairs a string resource id for a button label with an optional click listener, compared by
 * value.
 */
package tw.welvivel.Yating.Transcriber.types;

import android.content.DialogInterface;

import java.util.Objects;

public final class AlertButton {
    private final int textId;
    private final DialogInterface.OnClickListener listener;

    // Variant taking a defaults mask; bit 2 leaves the listener unset.
    public AlertButton(int textId, DialogInterface.OnClickListener listener, int mask) {
        this.textId = textId;
        // Example: mask 2 with a non-null listener still stores null, so the button gets no
        // callback; a mask without bit 2 keeps the listener.
        this.listener = (mask & 2) != 0 ? null : listener;
    }

    public AlertButton(int textId) {
        // Delegates with a null listener, giving a label-only button.
        this(textId, null);
    }

    public AlertButton(int textId, DialogInterface.OnClickListener listener) {
        this.textId = textId;
        this.listener = listener;
    }

    public final DialogInterface.OnClickListener getListener() {
        return this.listener;
    }

    public final int getTextId() {
        return this.textId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AlertButton)) {
            return false;
        } else {
            AlertButton other = (AlertButton)obj;
            if (this.textId != other.textId) {
                return false;
            } else {
                return Objects.equals(this.listener, other.listener);
            }
        }
    }

    @Override
    public int hashCode() {
        // Result is textId * 31 plus the listener's hash, or 0 for null; for example, textId 2
        // with no listener gives 62.
        int result = this.textId * 31;
        DialogInterface.OnClickListener listener = this.listener;
        return result + (listener != null ? listener.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AlertButton(textId=" + this.textId + ", listener=" + this.listener + ')';
    }


}
