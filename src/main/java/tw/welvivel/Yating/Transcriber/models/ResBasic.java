/*
 * Response model that Gson fills by reflection from the keys success, reason and error; no
 * constructor or setter in the class assigns these fields, and only success has a getter.
 */
package tw.welvivel.Yating.Transcriber.models;

import kotlin.jvm.internal.Intrinsics;

public final class ResBasic {
    /**
     * A boxed Boolean, so a missing key stays null and can be told apart from an explicit false.
     */
    private Boolean success;
    private String reason;
    private String error;

    public final Boolean getSuccess() {
        return success;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResBasic)) {
            return false;
        }

        ResBasic rhs = (ResBasic) other;

        // areEqual treats two nulls as equal, so two empty responses compare equal.
        if (!Intrinsics.areEqual(this.success, rhs.success)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.reason, rhs.reason)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.error, rhs.error)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Each null field counts as 0, so a response with all three fields null hashes to 0.
        int result = (success == null ? 0 : success.hashCode());

        result = 31 * result + ((reason == null ? 0 : reason.hashCode()));

        result = 31 * result + ((error == null ? 0 : error.hashCode()));

        return result;
    }

    @Override
    public String toString() {
        String result = "ResBasic(";
        result += "success=" + success;
        result += ", reason=" + reason;
        result += ", error=" + error;
        result += ')';
        return result;
    }
}
