package tw.welvivel.Yating.Transcriber.models;

import a9.b_2;

import kotlin.Metadata;

@Metadata
public enum TranscriptSharePermission {
    /**
     * The tags skip "1", so WRITE has ordinal 1 but tag "2". Keep the tags as written.
     */
    @b_2("0")
    READ_ONLY,

    @b_2("2")
    WRITE
    ;
}
