/*
 * Gson maps the JSON strings "0" and "2" to read-only and write access.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

public enum TranscriptSharePermission {
    @SerializedName("0")
    READ_ONLY,

    @SerializedName("2")
    WRITE
    ;
}
