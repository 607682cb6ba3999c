package tw.welvivel.Yating.Transcriber.models;

import a9.b_2;

import kotlin.Metadata;

@Metadata
public enum TranscriptState {
    /**
     * Tags "0" to "6" equal each constant's ordinal. Add new constants only at the end to keep
     * that.
     */
    @b_2("0")
    WAITING,

    @b_2("1")
    PROCESSING,

    @b_2("2")
    COMPLETED,

    @b_2("3")
    CANCELLED,

    @b_2("4")
    FAILED,

    @b_2("5")
    DELETED,

    @b_2("6")
    RECORDING,
    ;
}
