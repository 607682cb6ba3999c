/*
 * Holds the optional title and message of a dialog as an immutable value with field-by-field
 * equality.
 */
package tw.welvivel.Yating.Transcriber.types;

import java.util.Objects;

public final class AlertContent {
    private final String message;
    private final String title;

    public AlertContent() {
        // Mask 3 sets both bits, so both title and message are null.
        this((String)null, (String)null, 3);
    }


    public AlertContent(String title, String message) {
        this.message = message;
        this.title = title;
    }

    // Bit 1 of the mask drops the title, bit 2 drops the message.
    public AlertContent(String title, String message, int mask) {
        // Example: (null, text, 1) yields a message-only dialog, and (text, null, 2) a title-only
        // one.
        this((mask & 1) != 0 ? null : title, (mask & 2) != 0 ? null : message);
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AlertContent)) {
            return false;
        } else {
            AlertContent other = (AlertContent)obj;
            // Title is compared before message; Objects.equals makes a null field equal only to
            // null.
            if (!Objects.equals(this.title, other.title)) {
                return false;
            } else {
                return Objects.equals(this.message, other.message);
            }
        }
    }

    @Override
    public int hashCode() {
        String text = this.title;
        int messageHash = 0;
        // Result is 31 * title hash + message hash, with null counted as 0; a null title and
        // message "a" give 0 + 97 = 97.
        int result = (text != null ? text.hashCode() : 0) * 31;
        text = this.message;
        if (text != null) {
            messageHash = text.hashCode();
        }

        return result + messageHash;
    }

    @Override
    public String toString() {
        return "AlertContent(title=" + this.title + ", message=" + this.message + ')';
    }
}
