/*
 * Pairs a resource id for a dialog's item list with the listener that receives item clicks, as an
 * immutable value compared field by field.
 */
package tw.welvivel.Yating.Transcriber.types;

import android.content.DialogInterface;

import java.util.Objects;

public final class AlertItems {
    private final int itemsId;
    private final DialogInterface.OnClickListener listener;

    public AlertItems(int itemsId, DialogInterface.OnClickListener listener) {
        this.itemsId = itemsId;
        this.listener = listener;
    }

    public final int getItemsId() {
        return this.itemsId;
    }

    public final DialogInterface.OnClickListener getListener() {
        return this.listener;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AlertItems)) {
            return false;
        } else {
            AlertItems other = (AlertItems)obj;
            // Equal only when both itemsId and listener match; lambdas do not define equals, so
            // two separately created lambda listeners are not equal.
            if (this.itemsId != other.itemsId) {
                return false;
            } else {
                return Objects.equals(this.listener, other.listener);
            }
        }
    }

    @Override
    public int hashCode() {
        // Result is itemsId * 31 plus the listener hash; for example, itemsId 5 with a null
        // listener hashes to 155.
        int result = this.itemsId * 31;
        DialogInterface.OnClickListener listener = this.listener;
        return result + (listener != null ? listener.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AlertItems(itemsId=" + this.itemsId + ", listener=" + this.listener + ')';
    }

}
