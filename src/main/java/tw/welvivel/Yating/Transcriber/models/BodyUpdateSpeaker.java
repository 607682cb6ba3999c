/*
 * Request body that sends an id, a token, a map from integer speaker ids to names, and a list of
 * Sentence entries, each tying a start time to a speaker id and an optional label. All four
 * constructor arguments must be non-null; within Sentence, only speakerName may be null. Equality
 * and hash cover every field in declaration order.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BodyUpdateSpeaker {
    @SerializedName(value = "eid")
    private final String id;

    @SerializedName(value = "token")
    private final String token;

    /**
     * Gson writes Integer keys as JSON strings, so a key of 1 mapped to "A" goes out as {"1":"A"}.
     */
    @SerializedName(value = "speakers")
    private final Map<Integer, String> speakers;

    /**
     * Each entry is written with startTime, speaker_id and speaker_user_label; under Gson's
     * default settings a null label is left out.
     */
    @SerializedName(value = "sentences")
    private final List<Sentence> sentences;

    public BodyUpdateSpeaker(String id, String token, Map<Integer, String> speakers, List<Sentence> sentences) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(speakers, "speakers");
        Intrinsics.checkNotNullParameter(sentences, "sentences");

        this.id = id;
        this.token = token;
        this.speakers = speakers;
        this.sentences = sentences;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BodyUpdateSpeaker)) {
            return false;
        }
        BodyUpdateSpeaker rhs = (BodyUpdateSpeaker) other;

        if (!Intrinsics.areEqual(this.id, rhs.id)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.token, rhs.token)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.speakers, rhs.speakers)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.sentences, rhs.sentences)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Non-null fields are hashed directly. A map's hash is the sum of its entries' hashes, so
        // entry order does not matter, while the list's hash depends on order.
        int result = id.hashCode();

        result = 31 * result + (token.hashCode());

        result = 31 * result + (speakers.hashCode());

        result = 31 * result + (sentences.hashCode());

        return result;
    }

    @Override
    public String toString() {
        String result = "BodyUpdateSpeaker(";
        result += "id=" + id;
        result += ", token=" + token;
        result += ", speakers=" + speakers;
        result += ", sentences=" + sentences;
        result += ')';
        return result;
    }

    /**
     * Links one start time to a speaker id and an optional label.
     */
    public static final class Sentence {
        public static final Companion Companion = new Companion(null);

        @SerializedName(value = "startTime")
        private final int startTime;

        @SerializedName(value = "speaker_id")
        private final int speakerId;

        /**
         * Not final and may be null; equals and hashCode both handle a null value.
         */
        @SerializedName(value = "speaker_user_label")
        private String speakerName;

        public Sentence(int startTime, int speakerId, String speakerName) {
            this.startTime = startTime;
            this.speakerId = speakerId;
            this.speakerName = speakerName;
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

            if (!(startTime == rhs.startTime)) {
                return false;
            }

            if (!(speakerId == rhs.speakerId)) {
                return false;
            }

            if (!Intrinsics.areEqual(this.speakerName, rhs.speakerName)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = startTime;

            result = 31 * result + speakerId;

            // A null name adds 0: start 5, speaker 2 and no name give (5*31+2)*31 = 4867.
            result = 31 * result + ((speakerName == null ? 0 : speakerName.hashCode()));

            return result;
        }

        @Override
        public String toString() {
            String result = "Sentence(";
            result += "startTime=" + startTime;
            result += ", speakerId=" + speakerId;
            result += ", speakerName=" + speakerName;
            result += ')';
            return result;
        }

        /**
         * Has no members besides its constructors and is shared through the static Companion
         * field.
         */
        public static final class Companion {
            public Companion() {}

            /**
             * Ignores the marker and delegates to the no-argument constructor.
             */
            public Companion(DefaultConstructorMarker constructorMarker) {
                this();
            }
        }
    }
}
