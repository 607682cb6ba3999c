/*
 * Holds a transcript-info reply: the JSON key data fills info, beside an errorCode and a success
 * flag, and getters expose info and errorCode. equals compares all three null-safely, while
 * hashCode folds success, info and errorCode in that order.
 */
package tw.welvivel.Yating.Transcriber.models;


import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.types.ASRAPIError;

public final class ResTranscriptInfo {
    /**
     * SerializedName maps the JSON key data onto this field when Gson reads or writes the object.
     */
    @SerializedName("data")
    private TranscriptInfo info;
    private ASRAPIError.ErrorCode errorCode;
    private Boolean success;

    public final ASRAPIError.ErrorCode getErrorCode() {
        return this.errorCode;
    }

    public final TranscriptInfo getInfo() {
        return this.info;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ResTranscriptInfo)) {
                return false;
            }
            ResTranscriptInfo resTranscriptInfo = (ResTranscriptInfo) obj;
            if (Intrinsics.areEqual(this.success, resTranscriptInfo.success) && Intrinsics.areEqual(this.info, resTranscriptInfo.info) && Intrinsics.areEqual(this.errorCode, resTranscriptInfo.errorCode)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Boolean success = this.success;
        // Only success is null-checked; info and errorCode must be non-null here, or a
        // NullPointerException is thrown.
        return this.errorCode.hashCode() + ((this.info.hashCode() + ((success == null ? 0 : success.hashCode()) * 31)) * 31);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ResTranscriptInfo(success=");
        builder.append(this.success);
        builder.append(", info=");
        builder.append(this.info);
        builder.append(", errorCode=");
        builder.append(this.errorCode);
        builder.append(')');
        return builder.toString();
    }
}
