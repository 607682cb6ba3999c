/*
 * Models one transcript entry: JSON keys map onto final fields for id, state, ownership, progress
 * texts, meta, tags and two timestamps in seconds, while info is the one mutable field, attached
 * later through setInfo. The deletion helpers derive day counts from dtime and the current clock,
 * and formatCreateDate hands ctime on in milliseconds. toComprehensiveState merges state with the
 * progress object and the speaker and summary progress strings into one
 * TranscriptComprehensiveState, using the WhenMappings tables to turn enum ordinals into switch
 * cases. equals, hashCode and toString cover every field except info.
 */
package tw.welvivel.Yating.Transcriber.models;


import com.google.gson.annotations.SerializedName;


import java.util.Date;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import tw.welvivel.Yating.Transcriber.utils.Utils;


public final class Transcript {
    /**
     * Companion holds no state and offers no methods; both its constructors do nothing.
     */
    public static final Companion Companion = new Companion(null);
    @SerializedName("eid")

    private final String id;
    @SerializedName("state")

    private final TranscriptState state;
    @SerializedName("is_owner")
    private final boolean isOwner;
    @SerializedName("owner_id")

    private final String ownerId;
    @SerializedName("owner")

    private final TranscriptOwner owner;
    /**
     * progress, speakerProgress, summaryProgress and meta are the fields the constructor lets be
     * null.
     */
    @SerializedName("progress")
    private final TranscriptProgress progress;
    /**
     * Progress percentages arrive as strings and are parsed only in toComprehensiveState.
     */
    @SerializedName("speaker_progress")
    private final String speakerProgress;
    @SerializedName("summary_progress")
    private final String summaryProgress;
    @SerializedName("meta")

    private final TranscriptMeta meta;
    @SerializedName("tags")

    private final List<String> tags;
    /**
     * Seconds since the epoch: getDaysSinceDeleted compares dtime with the clock divided by 1000,
     * and formatCreateDate multiplies ctime by 1000.
     */
    @SerializedName("ctime")
    private final long createDate;
    /**
     * Any positive value marks the transcript as deleted.
     */
    @SerializedName("dtime")
    private final long deleteDate;
    /**
     * Not set by the constructor, so it stays null until setInfo is called, and it is left out of
     * equals, hashCode and toString.
     */
    private TranscriptInfo info;


    public Transcript(String id, TranscriptState state, boolean isOwner, String ownerId, TranscriptOwner owner, TranscriptProgress progress, String speakerProgress, String summaryProgress, TranscriptMeta meta, List<String> tags, long createDate, long deleteDate) {
        // The non-null parameters are checked first, so a null id, state, ownerId, owner or tags
        // fails before any field is assigned.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(ownerId, "ownerId");
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(tags, "tags");
        this.id = id;
        this.state = state;
        this.isOwner = isOwner;
        this.ownerId = ownerId;
        this.owner = owner;
        this.progress = progress;
        this.speakerProgress = speakerProgress;
        this.summaryProgress = summaryProgress;
        this.meta = meta;
        this.tags = tags;
        this.createDate = createDate;
        this.deleteDate = deleteDate;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        public Companion() {
        }
    }
    public final String getId() {
        return this.id;
    }
    /**
     * Whole days since deletion, truncated toward zero: now 1000000 s and dtime 827200 s give
     * 172800 / 86400 = 2; -1 marks a transcript that is not deleted.
     */
    public final int getDaysSinceDeleted() {
        if (isDeleted()) {
            return (int) ((new Date().getTime() / 1000 - this.deleteDate) / 86400);
        }
        if (!isDeleted()) {
            return -1;
        }
        throw new NoWhenBranchMatchedException();
    }

    public final TranscriptInfo getInfo() {
        return this.info;
    }

    public final TranscriptMeta getMeta() {
        return this.meta;
    }

    public final TranscriptOwner getOwner() {
        return this.owner;
    }

    // Days left until a deleted transcript is gone; MAX_VALUE when it is not deleted.
    public final int getRemainingDays() {
        // Example: 2 days since deletion gives 29 - 2 = 27, and from day 29 on the result is
        // clamped to 0. getDaysSinceDeleted runs twice and reads the clock each time.
        return getDaysSinceDeleted() == -1 ? Integer.MAX_VALUE : Math.max(0, 29 - getDaysSinceDeleted());
    }

    public final String getSpeakerProgress() {
        return this.speakerProgress;
    }

    public final TranscriptState getState() {
        return this.state;
    }

    public final String getSummaryProgress() {
        return this.summaryProgress;
    }

    public final List<String> getTags() {
        return this.tags;
    }

    public final boolean isDeleted() {
        return this.deleteDate > 0;
    }

    public final boolean isOwner() {
        return this.isOwner;
    }

    /**
     * Attaches details fetched separately; the value does not affect equality or hashing.
     */
    public final void setInfo(TranscriptInfo transcriptInfo) {
        this.info = transcriptInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof Transcript)) {
                return false;
            }
            Transcript transcript = (Transcript) obj;
            // state is an enum, so == is enough; the dates compare as raw longs, and info plays no
            // part.
            return Intrinsics.areEqual(this.id, transcript.id) && this.state == transcript.state
                    && this.isOwner == transcript.isOwner && Intrinsics.areEqual(this.ownerId, transcript.ownerId)
                    && Intrinsics.areEqual(this.owner, transcript.owner) && Intrinsics.areEqual(this.progress, transcript.progress)
                    && Intrinsics.areEqual(this.speakerProgress, transcript.speakerProgress)
                    && Intrinsics.areEqual(this.summaryProgress, transcript.summaryProgress)
                    && Intrinsics.areEqual(this.meta, transcript.meta) && Intrinsics.areEqual(this.tags, transcript.tags)
                    && this.createDate == transcript.createDate && this.deleteDate == transcript.deleteDate;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fields fold in equals order, with isOwner adding 1 or 0 and each long date folded as its
        // high half XOR its low half. id, state, owner, ownerId and tags must be non-null
        // here; a null meta, which the constructor accepts, counts 0.
        int statePart = (this.state.hashCode() + (this.id.hashCode() * 31)) * 31;
        int isOwnerPart = (statePart + (this.isOwner ? 1 : 0)) * 31;
        int ownerPart = (this.owner.hashCode() + ((isOwnerPart + this.ownerId.hashCode()) * 31)) * 31;
        TranscriptProgress transcriptProgress = this.progress;
        int progressPart = (ownerPart + (transcriptProgress == null ? 0 : transcriptProgress.hashCode())) * 31;
        String speaker = this.speakerProgress;
        int speakerPart = (progressPart + (speaker == null ? 0 : speaker.hashCode())) * 31;
        String summary = this.summaryProgress;
        int summaryPart = (speakerPart + (summary == null ? 0 : summary.hashCode())) * 31;
        // meta is added before summaryPart rather than after, which gives the same sum, so this is
        // the same fold as for the other fields.
        int metaPart = ((this.meta == null ? 0 : this.meta.hashCode()) + summaryPart) * 31;
        int tagsPart = (this.tags.hashCode() + metaPart) * 31;
        // (int)(x ^ (x >>> 32)) equals Long.hashCode; for example ctime 1000 has a zero high half
        // and adds 1000 as is.
        int createPart = (tagsPart + (int) (this.createDate ^ (this.createDate >>> 32))) * 31;
        return createPart + (int) (this.deleteDate ^ (this.deleteDate >>> 32));
    }

    @Override
    public String toString() {
        // Every field but info appears, in declaration order.
        StringBuilder builder = new StringBuilder("Transcript(id=");
        builder.append(this.id);
        builder.append(", state=");
        builder.append(this.state);
        builder.append(", isOwner=");
        builder.append(this.isOwner);
        builder.append(", ownerId=");
        builder.append(this.ownerId);
        builder.append(", owner=");
        builder.append(this.owner);
        builder.append(", progress=");
        builder.append(this.progress);
        builder.append(", speakerProgress=");
        builder.append(this.speakerProgress);
        builder.append(", summaryProgress=");
        builder.append(this.summaryProgress);
        builder.append(", meta=");
        builder.append(this.meta);
        builder.append(", tags=");
        builder.append(this.tags);
        builder.append(", createDate=");
        builder.append(this.createDate);
        builder.append(", deleteDate=");
        builder.append(this.deleteDate);
        builder.append(')');
        return builder.toString();
    }

    /**
     * Pure mapping that reads state, progress and the two progress strings and sets nothing.
     */
    public final TranscriptComprehensiveState toComprehensiveState() {
        TranscriptComprehensiveState transcriptComprehensiveState;
        // The state's ordinal is looked up in the first table, so the cases follow the table's
        // numbers, not the enum's declaration order.
        switch (WhenMappings.$EnumSwitchMapping$0[this.state.ordinal()]) {
            case 1:
                transcriptComprehensiveState = TranscriptComprehensiveState.Pending.INSTANCE;
                break;
            // PROCESSING: the progress object's own state picks Connecting, Recognizing with its
            // numeric progress, or Finished; a missing progress or progress state gives Unknown.
            case 2:
                TranscriptProgress transcriptProgress = this.progress;
                TranscriptProgressState transcriptProgressState = null;
                if (transcriptProgress != null) {
                    transcriptProgressState = transcriptProgress.getState();
                }
                if (transcriptProgressState == null) {
                    return TranscriptComprehensiveState.Unknown.INSTANCE;
                }
                int progressCase = WhenMappings.$EnumSwitchMapping$1[transcriptProgressState.ordinal()];
                if (progressCase == 1) {
                    transcriptComprehensiveState = TranscriptComprehensiveState.Processing.Connecting.INSTANCE;
                } else if (progressCase == 2) {
                    // this.progress is non-null here, because a null progress already returned
                    // Unknown.
                    transcriptComprehensiveState = new TranscriptComprehensiveState.Processing.Recognizing(this.progress.getProgress());
                } else if (progressCase == 3) {
                    transcriptComprehensiveState = TranscriptComprehensiveState.Processing.Finished.INSTANCE;
                } else {
                    throw new NoWhenBranchMatchedException();
                }
                break;
            // COMPLETED: speaker progress below 100 yields SpeakerDistinguishing, otherwise
            // summary progress below 100 yields Summarizing, otherwise Completed. For example
            // speaker "42.5" gives SpeakerDistinguishing(42.5), and speaker "100" with summary
            // "30" gives Summarizing(30.0).
            case 3:
                // A missing or unparsable progress value counts as finished (100).
                Double speakerValue = this.speakerProgress == null ? null : StringsKt.toDoubleOrNull(this.speakerProgress);
                double speakerPercent = speakerValue == null ? 100.0 : speakerValue;
                if (speakerPercent < 100.0) {
                    String speaker = this.speakerProgress;
                    // Cannot fail: a null string would have counted as 100 and skipped this
                    // branch, and the text already parsed above, so parseDouble gets a valid
                    // number.
                    Intrinsics.checkNotNull(speaker);
                    transcriptComprehensiveState = new TranscriptComprehensiveState.Processing.SpeakerDistinguishing(Double.parseDouble(speaker));
                } else {
                    Double summaryValue = this.summaryProgress == null ? null : StringsKt.toDoubleOrNull(this.summaryProgress);
                    double summaryPercent = summaryValue == null ? 100.0 : summaryValue;
                    if (summaryPercent < 100.0) {
                        String summary = this.summaryProgress;
                        Intrinsics.checkNotNull(summary);
                        transcriptComprehensiveState = new TranscriptComprehensiveState.Processing.Summarizing(Double.parseDouble(summary));
                    } else {
                        transcriptComprehensiveState = TranscriptComprehensiveState.Completed.INSTANCE;
                    }
                }
                break;
            // CANCELLED, FAILED, DELETED and RECORDING each map one to one onto a singleton state.
            case 4:
                transcriptComprehensiveState = TranscriptComprehensiveState.Canceled.INSTANCE;
                break;
            case 5:
                transcriptComprehensiveState = TranscriptComprehensiveState.Failed.INSTANCE;
                break;
            case 6:
                transcriptComprehensiveState = TranscriptComprehensiveState.Deleted.INSTANCE;
                break;
            case 7:
                transcriptComprehensiveState = TranscriptComprehensiveState.Recording.INSTANCE;
                break;
            // Reached when the state's ordinal has no entry in the table, which then still holds
            // 0.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return transcriptComprehensiveState;
    }

    /**
     * Lookup tables from enum ordinal to case number, filled once when the class is first used;
     * entries left at 0 fall to the default branch.
     */
    public static final /* synthetic */ class WhenMappings {
        public static final /* synthetic */ int[] $EnumSwitchMapping$0;
        public static final /* synthetic */ int[] $EnumSwitchMapping$1;

        static {
            // Sized from values(), so every ordinal of the enum has a slot, listed or not.
            int[] stateMapping = new int[TranscriptState.values().length];
            $EnumSwitchMapping$0 = stateMapping;
            stateMapping[TranscriptState.WAITING.ordinal()] = 1;
            stateMapping[TranscriptState.PROCESSING.ordinal()] = 2;
            stateMapping[TranscriptState.COMPLETED.ordinal()] = 3;
            stateMapping[TranscriptState.CANCELLED.ordinal()] = 4;
            stateMapping[TranscriptState.FAILED.ordinal()] = 5;
            stateMapping[TranscriptState.DELETED.ordinal()] = 6;
            stateMapping[TranscriptState.RECORDING.ordinal()] = 7;
            // A TranscriptProgressState constant not listed here keeps 0 and makes
            // toComprehensiveState throw NoWhenBranchMatchedException.
            int[] progressStateMapping = new int[TranscriptProgressState.values().length];
            $EnumSwitchMapping$1 = progressStateMapping;
            progressStateMapping[TranscriptProgressState.CONNECTING.ordinal()] = 1;
            progressStateMapping[TranscriptProgressState.PROCESSING.ordinal()] = 2;
            progressStateMapping[TranscriptProgressState.COMPLETING.ordinal()] = 3;
        }
    }

    /**
     * The text comes from Utils.formatRelativeTime; createDate is widened to milliseconds first,
     * so 1000 s becomes 1000000 ms.
     */
    public final String formatCreateDate() {
        return Utils.INSTANCE.formatRelativeTime(this.createDate * ((long) 1000));
    }
}
