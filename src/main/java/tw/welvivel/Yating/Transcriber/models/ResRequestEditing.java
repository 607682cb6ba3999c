/*
 * Holds the reply to an editing request: a success flag, a token, an error text and a
 * TranscriptEditor, with getters for editor and token only. equals, hashCode and toString use one
 * field order, success, token, error, editor, so the three stay consistent.
 */
package tw.welvivel.Yating.Transcriber.models;


import kotlin.jvm.internal.Intrinsics;

public final class ResRequestEditing {
    private TranscriptEditor editor;
    private String error;
    private Boolean success;
    private String token;

    public final TranscriptEditor getEditor() {
        return this.editor;
    }

    public final String getToken() {
        return this.token;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ResRequestEditing)) {
                return false;
            }
            ResRequestEditing resRequestEditing = (ResRequestEditing) obj;
            // Null-safe comparison: a value missing on both sides counts as equal, a value missing
            // on one side does not.
            if (Intrinsics.areEqual(this.success, resRequestEditing.success) && Intrinsics.areEqual(this.token, resRequestEditing.token) && Intrinsics.areEqual(this.error, resRequestEditing.error) && Intrinsics.areEqual(this.editor, resRequestEditing.editor)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Boolean success = this.success;
        int errorHash = 0;
        int successPart = (success == null ? 0 : success.hashCode()) * 31;
        String token = this.token;
        int tokenPart = (successPart + (token == null ? 0 : token.hashCode())) * 31;
        String error = this.error;
        if (error != null) {
            errorHash = error.hashCode();
        }
        TranscriptEditor editor = this.editor;
        // editor is folded in last: the running sum of success, token and error is multiplied by
        // 31 before editor's hash, or 0 for null, is added, the same shape used for the earlier
        // fields.
        return (editor == null ? 0 : editor.hashCode()) + ((tokenPart + errorHash) * 31);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ResRequestEditing(success=");
        builder.append(this.success);
        builder.append(", token=");
        builder.append(this.token);
        builder.append(", error=");
        builder.append(this.error);
        builder.append(", editor=");
        builder.append(this.editor);
        builder.append(')');
        return builder.toString();
    }
}
