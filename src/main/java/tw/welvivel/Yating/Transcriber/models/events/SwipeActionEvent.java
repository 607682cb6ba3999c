/*
 * Describes a swipe action on one transcript: which action, the transcript id and its title.
 * Equality needs all three to match, with type compared by identity and the strings through
 * Intrinsics.areEqual, and the hash combines them in the same order.
 */
package tw.welvivel.Yating.Transcriber.models.events;

import kotlin.jvm.internal.Intrinsics;

public final class SwipeActionEvent {
    private final Type type;
    private final String transcriptId;
    private final String transcriptTitle;

    /**
     * type and transcriptTitle are checked before any field is set, so a rejected argument throws
     * and no event is produced.
     */
    public SwipeActionEvent(Type type, String transcriptId, String transcriptTitle) {
        Intrinsics.checkNotNullParameter(type, "type");
        // transcriptId is not passed to Intrinsics.checkNotNullParameter. hashCode still calls transcriptId.hashCode(), so a
        // null id makes hashCode throw NullPointerException.
        Intrinsics.checkNotNullParameter(transcriptTitle, "transcriptTitle");

        this.type = type;
        this.transcriptId = transcriptId;
        this.transcriptTitle = transcriptTitle;
    }

    public final String getTranscriptId() {
        return this.transcriptId;
    }

    public final String getTranscriptTitle() {
        return this.transcriptTitle;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return "SwipeActionEvent(type=" + this.type + ", transcriptId=" + this.transcriptId + ", transcriptTitle=" + this.transcriptTitle + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof SwipeActionEvent)) {
            return false;
        } else {
            SwipeActionEvent event = (SwipeActionEvent)o;
            if (this.type != ((SwipeActionEvent)o).type) {
                return false;
            } else if (!Intrinsics.areEqual(this.transcriptId, event.transcriptId)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.transcriptTitle, event.transcriptTitle);
            }
        }
    }

    @Override
    public int hashCode() {
        // Example with type hash h, id hash 5 and title hash 7: (h*31 + 5)*31 + 7 = 961h + 162.
        // The enum's hash is identity-based, so results can differ between runs.
        int result = this.type.hashCode() * 31;
        result = (result + this.transcriptId.hashCode()) * 31;
        result += this.transcriptTitle.hashCode();
        return result;
    }

    /**
     * Lists the four actions a swipe can request, and their order plays no part in equality.
     */
    public static enum Type {
        EXPORT,
        RESTORE,
        DELETE,
        CANCEL;

        private Type() {
        }
    }
}
