/*
 * Gson reads the JSON strings "0" to "6" into these seven states, and each constant's wire value
 * comes from its annotation, not its position.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

public enum TranscriptState {
    @SerializedName("0")
    WAITING,

    @SerializedName("1")
    PROCESSING,

    @SerializedName("2")
    COMPLETED,

    @SerializedName("3")
    CANCELLED,

    @SerializedName("4")
    FAILED,

    @SerializedName("5")
    DELETED,

    @SerializedName("6")
    RECORDING,
    ;
}
