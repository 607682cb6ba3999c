/*
 * Holds a transcript list reply: the voices array as Transcript objects, a total count, an
 * unfinished count, a success flag and an error text. Only totalCount and transcripts have
 * getters; the other fields feed equals, hashCode and toString alone. All five fields are compared
 * and hashed in the order success, transcripts, totalCount, unfinishedCount, error.
 */
package tw.welvivel.Yating.Transcriber.models;


import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ResTranscriptList {
    private String error;
    private Boolean success;
    /**
     * The counts are Integer, not int, so a reply without these keys leaves them null rather than
     * 0.
     */
    @SerializedName("voice_total_cnt")
    private Integer totalCount;
    @SerializedName("voice_unfinish_cnt")
    private Integer unfinishedCount;
    @SerializedName("voices")
    private List<Transcript> transcripts;

    public final Integer getTotalCount() {
        return this.totalCount;
    }

    public final List<Transcript> getTranscripts() {
        return this.transcripts;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ResTranscriptList)) {
                return false;
            }
            ResTranscriptList resTranscriptList = (ResTranscriptList) obj;
            // List equality is element by element, so it rests on Transcript.equals and on the
            // order of the items.
            if (Intrinsics.areEqual(this.success, resTranscriptList.success) && Intrinsics.areEqual(this.transcripts, resTranscriptList.transcripts) && Intrinsics.areEqual(this.totalCount, resTranscriptList.totalCount) && Intrinsics.areEqual(this.unfinishedCount, resTranscriptList.unfinishedCount) && Intrinsics.areEqual(this.error, resTranscriptList.error)) {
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
        List<Transcript> transcripts = this.transcripts;
        // The list hash combines each Transcript's hashCode, so every element must meet the
        // non-null rules of Transcript.hashCode; an empty list hashes to 1, a null one counts 0.
        int transcriptsPart = (successPart + (transcripts == null ? 0 : transcripts.hashCode())) * 31;
        Integer totalCount = this.totalCount;
        int totalCountPart = (transcriptsPart + (totalCount == null ? 0 : totalCount.hashCode())) * 31;
        Integer unfinishedCount = this.unfinishedCount;
        int unfinishedCountPart = (totalCountPart + (unfinishedCount == null ? 0 : unfinishedCount.hashCode())) * 31;
        String error = this.error;
        if (error != null) {
            errorHash = error.hashCode();
        }
        return unfinishedCountPart + errorHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ResTranscriptList(success=");
        builder.append(this.success);
        builder.append(", transcripts=");
        // The whole list is printed through each Transcript's toString, which can make this text
        // long.
        builder.append(this.transcripts);
        builder.append(", totalCount=");
        builder.append(this.totalCount);
        builder.append(", unfinishedCount=");
        builder.append(this.unfinishedCount);
        builder.append(", error=");
        builder.append(this.error);
        builder.append(')');
        return builder.toString();
    }
}
