/*
 * Names one transcript by its id as an event, and the constructor rejects a null id.
 */
package tw.welvivel.Yating.Transcriber.models.events;

import kotlin.jvm.internal.Intrinsics;

/**
 * Two events are equal exactly when Intrinsics.areEqual accepts their transcript ids.
 */
public final class NavigationEvent {
    private final String transcriptId;

    public NavigationEvent(String transcriptId) {
        // Intrinsics.checkNotNullParameter throws on null, so each instance built here holds a
        // non-null id, which hashCode relies on.
        Intrinsics.checkNotNullParameter(transcriptId, "transcriptId");

        this.transcriptId = transcriptId;
    }

    public final String getTranscriptId() {
        return this.transcriptId;
    }

    @Override
    public String toString() {
        return "NavigationEvent(transcriptId=" + this.transcriptId + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof NavigationEvent)) {
            return false;
        } else {
            NavigationEvent event = (NavigationEvent)o;
            return Intrinsics.areEqual(this.transcriptId, event.transcriptId);
        }
    }

    @Override
    public int hashCode() {
        // The hash is the id string's hash, so events that are equal by id also hash alike.
        return this.transcriptId.hashCode();
    }
}
