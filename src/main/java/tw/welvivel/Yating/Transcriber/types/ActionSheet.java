/*
 * Builds cancelable dialogs that show a list of items instead of a confirm button. The base
 * constructor removes the positive button, adds a cancel button with no listener and stores the
 * items. Upload adds a title formatted with a quota; it is a separate type from Alert.Upload.
 */
package tw.welvivel.Yating.Transcriber.types;

import android.content.DialogInterface;

import java.util.Objects;

import tw.welvivel.Yating.Transcriber.R;

public abstract class ActionSheet extends Alert {
    public ActionSheet(AlertItems alertItems) {
        // Alert's field initializers run during this call, so getContext already returns a context
        // when the Upload constructor reads strings after it.
        super();
        this.setCancelable(true);
        this.clearPositiveButton((AlertButton)null);
        this.setNegativeButton(new AlertButton(R.string.cancel, (DialogInterface.OnClickListener)null, 2));
        this.setAlertItems(alertItems);
    }

    public final static class Upload extends ActionSheet {
        private final AlertContent content;
        private final AlertItems items;
        private final int quota;


        public Upload(AlertItems items, int quota) {
            super(items);
            this.items = items;
            this.quota = quota;
            String text = this.getContext().getString(R.string.alert_sheet_upload, quota);
            // Mask 2 drops the message, so the quota text becomes the dialog title; for example,
            // quota 3 is passed as the format argument of alert_sheet_upload.
            this.content = new AlertContent(text, (String)null, 2);
        }

        @Override
        public AlertContent getContent() {
            return this.content;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Upload)) {
                return false;
            } else {
                ActionSheet.Upload other = (ActionSheet.Upload)obj;
                if (!Objects.equals(this.items, other.items)) {
                    return false;
                } else {
                    return this.quota == other.quota;
                }
            }
        }

        @Override
        public int hashCode() {
            // Result is 31 * items hash + quota, matching equals, which compares items and quota
            // but not content, because content is derived from quota.
            int result = this.items.hashCode();
            result = result * 31 + this.quota;
            return result;
        }

        @Override
        public String toString() {
            return "Upload(items=" + this.items + ", quota=" + this.quota + ')';
        }
    }
}
