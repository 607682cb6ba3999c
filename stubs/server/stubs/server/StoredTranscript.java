// A stand-in for one transcript kept by the app's backend, written for local runs and tests: its
// audio, state, progress, sentences, speakers and edit lock, and the JSON shapes the app reads
// (models/Transcript.java for lists, models/TranscriptInfo.java for voice/info).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class StoredTranscript {
    // TranscriptState codes
    public static final int WAITING = 0, PROCESSING = 1, COMPLETED = 2, CANCELLED = 3, FAILED = 4, RECORDING = 6;
    // TranscriptProgressState codes
    public static final int CONNECTING = 0, RECOGNIZING = 1, COMPLETING = 2;

    public final String eid;
    public final Account owner;
    /** "file", "youtube" or "live". */
    public final String source;
    public final long ctime;
    /** The "lang" part of a file upload. */
    public volatile String lang = "";
    public volatile String name;
    public volatile int state;
    public volatile int progressState = -1;
    public volatile double progress;
    /** Seconds since the epoch when moved to the trash; 0 when not deleted. */
    public volatile long dtime;
    /** Audio length in whole seconds. */
    public volatile int duration;
    /** The bytes played back from media/<eid>, and their content type. */
    volatile byte[] media;
    volatile String mediaType = "audio/wav";
    public final List<Sentence> sentences = new ArrayList<>();
    public final Map<Integer, String> speakers = new TreeMap<>();
    public final List<String> tags = new ArrayList<>();
    // edit lock: the login token that holds it, its own edit token, and when it runs out (ms)
    String lockSession, lockToken;
    long lockExpiry;

    public static final class Sentence {
        public int start, end;          // ms
        public String content;
        public int speakerId;
        public String speakerLabel;     // set when the user names the speaker
        public double confidence;

        Sentence(int start, int end, String content, int speakerId, double confidence) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.speakerId = speakerId;
            this.confidence = confidence;
        }
    }

    StoredTranscript(String eid, Account owner, String source, String name, int state, long ctime) {
        this.eid = eid;
        this.owner = owner;
        this.source = source;
        this.name = name;
        this.state = state;
        this.ctime = ctime;
    }

    public boolean isDeleted() {
        return dtime > 0;
    }

    boolean isUnfinished() {
        return state == WAITING || state == PROCESSING || state == RECORDING;
    }

    /** Replaces the sentences with the recogniser's segments (times in seconds). */
    void setSegments(List<Recognizer.Segment> segments) {
        sentences.clear();
        speakers.clear();
        for (Recognizer.Segment s : segments) {
            sentences.add(new Sentence((int) Math.round(s.begin() * 1000), (int) Math.round(s.end() * 1000),
                    s.text(), s.speaker(), s.confidence()));
            speakers.putIfAbsent(s.speaker(), "Speaker " + (s.speaker() + 1));
        }
    }

    JsonObject ownerJson(String base) {
        return ReplacementServer.obj("picture", base + "avatar/" + owner.sub + ".png", "email", owner.email, "name", owner.name);
    }

    /** The list item shape (models/Transcript.java). */
    JsonObject listJson(String base) {
        JsonObject progressJson = progressState < 0 ? null
                : ReplacementServer.obj("isRetry", false, "progress", progress, "state", String.valueOf(progressState));
        return ReplacementServer.obj("eid", eid, "state", String.valueOf(state), "is_owner", true, "owner_id", owner.sub,
                "owner", ownerJson(base), "progress", progressJson,
                "meta", ReplacementServer.obj("duration", duration, "displayName", name),
                "tags", tags, "ctime", ctime, "dtime", dtime);
    }

    /** The voice/info shape (models/TranscriptInfo.java); url is where this server plays the audio. */
    JsonObject infoJson(String base) {
        JsonArray list = new JsonArray();
        for (Sentence s : sentences) {
            list.add(ReplacementServer.obj("asr_confidence", s.confidence, "content", s.content, "startTime", s.start,
                    "endTime", s.end, "speaker_id", s.speakerId, "speaker_user_label", s.speakerLabel,
                    "asr_word_time_stamp", words(s)));
        }
        return ReplacementServer.obj("ctime", ctime, "duration", duration, "eid", eid, "is_owner", true,
                "enable_share_url", false, "name", name, "owner", ownerJson(base), "owner_id", owner.sub,
                "permission", "2", "sentences", list, "share_id", "", "shared", new JsonArray(),
                "speakers", speakers, "state", String.valueOf(state), "tags", tags, "url", base + "media/" + eid);
    }

    /** Word times: the sentence's span shared out over its words by their length. */
    private static JsonArray words(Sentence s) {
        JsonArray out = new JsonArray();
        String[] words = s.content.trim().split("\\s+");
        int letters = 0;
        for (String w : words) letters += w.length() + 1;
        double at = s.start, perLetter = letters == 0 ? 0 : (s.end - s.start) / (double) letters;
        for (String w : words) {
            if (w.isEmpty()) continue;
            double next = at + (w.length() + 1) * perLetter;
            out.add(ReplacementServer.obj("word", w, "begin_time", (int) Math.round(at), "end_time", (int) Math.round(next)));
            at = next;
        }
        return out;
    }
}
