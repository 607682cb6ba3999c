/*
 * Holds one recognized word with its begin and end times, which Gson reads from word, begin_time
 * and end_time. Two words are equal only when the text and both times match.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class TranscriptWord {
    @SerializedName("word")
    private String word;

    @SerializedName("begin_time")
    private int startTime;

    @SerializedName("end_time")
    private int endTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TranscriptWord)) return false;
        TranscriptWord that = (TranscriptWord) o;
        if (!Intrinsics.areEqual(word, that.word)) return false;
        if (startTime != that.startTime) return false;
        return endTime == that.endTime;
    }

    @Override
    public int hashCode() {
        // Example: word "a" (hash 97), start 10 and end 20 give 97*31+10 = 3017, then 3017*31+20 =
        // 93547.
        int result = word.hashCode();
        result = 31 * result + startTime;
        result = 31 * result + endTime;
        return result;
    }

    @Override
    public String toString() {
        return "TranscriptWord(" +
                "word=" + word +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ')';
    }
}
