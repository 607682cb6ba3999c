package tw.welvivel.Yating.Transcriber.models;

import a9.b_2;

import java.util.List;

import kotlin.Metadata;

import p1.l0_2;

import t9.d_2;

@Metadata
public final class BodyUpdateContent {
    @b_2(value = "eid")
    private final String id;

    @b_2(value = "token")
    private final String token;

    @b_2(value = "sentences")
    private final List<Sentence> sentences;

    public BodyUpdateContent(String id, String token, List<Sentence> sentences) {
        l0_2.h(id, "id");
        l0_2.h(token, "token");
        l0_2.h(sentences, "sentences");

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

        if (!l0_2.c(this.id, rhs.id)) {
            return false;
        }

        if (!l0_2.c(this.token, rhs.token)) {
            return false;
        }

        if (!l0_2.c(this.sentences, rhs.sentences)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hash order is id, then token, then sentences. Reordering the fields changes the hash.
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

    @Metadata
    public static final class Sentence {
        public static final Companion Companion = new Companion(null);

        @b_2(value = "content")
        private final String content;

        @b_2(value = "startTime")
        private final int startTime;

        @b_2(value = "endTime")
        private final int endTime;

        public Sentence(String content, int startTime, int endTime) {
            l0_2.h(content, "content");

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

            if (!l0_2.c(this.content, rhs.content)) {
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
            // Example: content hash h, start 100 and end 200 give 31 * (31h + 100) + 200 = 961h +
            // 3300.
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

        @Metadata
        public static final class Companion {
            public Companion() {}

            public Companion(d_2 constructorMarker) {
                this();
            }

            /**
             * Copies only content and the two times from the transcript sentence, leaving its
             * other data behind.
             */
            public final Sentence fromTranscriptSentence(TranscriptSentence sentence) {
                l0_2.h(sentence, "from");
                return new Sentence(sentence.getContent(), sentence.getStartTime(), sentence.getEndTime());
            }
        }
    }
}
