/*
 * Request body that sends an id, a token and a list of Sentence entries, each holding content text
 * with integer start and end times. Every constructor argument is checked non-null, so hashCode
 * can call each field's hashCode directly. Sentence.Companion.fromTranscriptSentence copies a
 * TranscriptSentence's content and times into this body's own Sentence form.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BodyUpdateContent {
    @SerializedName(value = "eid")
    private final String id;

    @SerializedName(value = "token")
    private final String token;

    /**
     * Gson writes this as a JSON array of objects with content, startTime and endTime, kept in
     * list order.
     */
    @SerializedName(value = "sentences")
    private final List<Sentence> sentences;

    public BodyUpdateContent(String id, String token, List<Sentence> sentences) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(sentences, "sentences");

        this.id = id;
        this.token = token;
        this.sentences = sentences;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BodyUpdateContent)) {
            return false;
        }

        BodyUpdateContent rhs = (BodyUpdateContent) other;

        // Fields are compared in declaration order and the first mismatch returns false; areEqual
        // tolerates null, but these fields are never null after construction.
        if (!Intrinsics.areEqual(this.id, rhs.id)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.token, rhs.token)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.sentences, rhs.sentences)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The same 31-multiplier combine as the other bodies; every sentence in the list feeds
        // into the hash.
        int result = id.hashCode();

        result = 31 * result + (token.hashCode());

        result = 31 * result + (sentences.hashCode());

        return result;
    }

    @Override
    public String toString() {
        String result = "BodyUpdateContent(";
        result += "id=" + id;
        result += ", token=" + token;
        result += ", sentences=" + sentences;
        result += ')';
        return result;
    }

    /**
     * One sentence entry with its text and integer start and end times; it is immutable, and its
     * content must be non-null.
     */
    public static final class Sentence {
        /**
         * A single shared instance; Java callers use
         * Sentence.Companion.fromTranscriptSentence(...).
         */
        public static final Companion Companion = new Companion(null);

        @SerializedName(value = "content")
        private final String content;

        @SerializedName(value = "startTime")
        private final int startTime;

        @SerializedName(value = "endTime")
        private final int endTime;

        public Sentence(String content, int startTime, int endTime) {
            Intrinsics.checkNotNullParameter(content, "content");

            this.content = content;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public final String getContent() {
            return content;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Sentence)) {
                return false;
            }

            Sentence rhs = (Sentence) other;

            if (!Intrinsics.areEqual(this.content, rhs.content)) {
                return false;
            }

            if (!(startTime == rhs.startTime)) {
                return false;
            }

            if (!(endTime == rhs.endTime)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // For example, content "a" (hash 97) with start 1 and end 2 gives (97*31+1)*31+2 =
            // 93250.
            int result = content.hashCode();

            result = 31 * result + startTime;

            result = 31 * result + endTime;

            return result;
        }

        @Override
        public String toString() {
            String result = "Sentence(";
            result += "content=" + content;
            result += ", startTime=" + startTime;
            result += ", endTime=" + endTime;
            result += ')';
            return result;
        }

        public static final class Companion {
            public Companion() {}

            /**
             * Ignores the marker argument, which only gives this constructor a distinct signature,
             * and delegates to the no-argument constructor.
             */
            public Companion(DefaultConstructorMarker constructorMarker) {
                this();
            }

            /**
             * Copies only content and the two times; a null argument throws, naming the parameter
             * "from".
             */
            public final Sentence fromTranscriptSentence(TranscriptSentence sentence) {
                Intrinsics.checkNotNullParameter(sentence, "from");
                return new Sentence(sentence.getContent(), sentence.getStartTime(), sentence.getEndTime());
            }
        }
    }
}
