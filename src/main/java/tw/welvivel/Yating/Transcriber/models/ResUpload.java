/*
 * Holds an upload reply that splits submitted files into valid and invalid lists of FileInfo, plus
 * a success flag and an error text; only success and valid can be read through getters. FileInfo
 * is a nested value type for one file with its duration, an id taken from the JSON key eid, a name
 * and an original name. Both classes define equals, hashCode and toString over all their fields in
 * one fixed order, so the lists compare and hash element by element through FileInfo.
 */
package tw.welvivel.Yating.Transcriber.models;


import com.google.gson.annotations.SerializedName;


import java.util.List;

import kotlin.jvm.internal.Intrinsics;


public final class ResUpload {
    private String error;
    private List<FileInfo> invalid;
    private Boolean success;
    private List<FileInfo> valid;

    /**
     * A Boolean that may be null, so callers must handle absent as well as true and false.
     */
    public final Boolean getSuccess() {
        return this.success;
    }

    public final List<FileInfo> getValid() {
        return this.valid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ResUpload)) {
                return false;
            }
            ResUpload resUpload = (ResUpload) obj;
            if (Intrinsics.areEqual(this.success, resUpload.success) && Intrinsics.areEqual(this.invalid, resUpload.invalid) && Intrinsics.areEqual(this.valid, resUpload.valid) && Intrinsics.areEqual(this.error, resUpload.error)) {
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
        // Null lists and a null error count 0, but an empty list hashes to 1, so a null list and
        // an empty one give different hashes and are not equal.
        int successPart = (success == null ? 0 : success.hashCode()) * 31;
        List<FileInfo> invalid = this.invalid;
        int invalidPart = (successPart + (invalid == null ? 0 : invalid.hashCode())) * 31;
        List<FileInfo> valid = this.valid;
        int validPart = (invalidPart + (valid == null ? 0 : valid.hashCode())) * 31;
        String error = this.error;
        if (error != null) {
            errorHash = error.hashCode();
        }
        return validPart + errorHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ResUpload(success=");
        builder.append(this.success);
        builder.append(", invalid=");
        builder.append(this.invalid);
        builder.append(", valid=");
        builder.append(this.valid);
        builder.append(", error=");
        builder.append(this.error);
        builder.append(')');
        return builder.toString();
    }

    /**
     * hashCode dereferences id and name as well as originalName, so all three must be non-null
     * there, while equals accepts nulls.
     */
    public static final class FileInfo {
        /**
         * Primitive int, so a missing value reads as 0 rather than null.
         */
        private int duration;
        @SerializedName("eid")
        private String id;
        private String name;
        private String originalName;

        public final int getDuration() {
            return this.duration;
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (!(obj instanceof FileInfo)) {
                    return false;
                }
                FileInfo fileInfo = (FileInfo) obj;
                if (this.duration == fileInfo.duration && Intrinsics.areEqual(this.id, fileInfo.id) && Intrinsics.areEqual(this.name, fileInfo.name) && Intrinsics.areEqual(this.originalName, fileInfo.originalName)) {
                    return true;
                }
                return false;
            }
            return true;
        }

        /**
         * Worked example: duration 3, id "a", name "b", originalName "c" give
         * ((3*31+97)*31+98)*31+99 = 185727.
         */
        @Override
        public int hashCode() {
            // Requires originalName to be non-null. Duration, id and name are folded through
            // (h + x.hashCode()) * 31 first.
            return this.originalName.hashCode() + (((this.duration * 31 + this.id.hashCode()) * 31 + this.name.hashCode()) * 31);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("FileInfo(duration=");
            builder.append(this.duration);
            builder.append(", id=");
            builder.append(this.id);
            builder.append(", name=");
            builder.append(this.name);
            builder.append(", originalName=");
            return builder.append(this.originalName).append(')').toString();
        }
    }
}
