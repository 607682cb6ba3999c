package tw.welvivel.Yating.Transcriber.models.events;

import kotlin.Metadata;

import p1.l0_2;

/**
 * Two events are equal exactly when l0_2.c accepts their transcript ids.
 */
@Metadata
public final class NavigationEvent {
    private final String transcriptId;

    public NavigationEvent(String transcriptId) {
        l0_2.h(transcriptId, "transcriptId");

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
            return l0_2.c(this.transcriptId, event.transcriptId);
        }
    }

    @Override
    public int hashCode() {
        // Calls transcriptId.hashCode(), so the stored id must be non-null.
        return this.transcriptId.hashCode();
    }
}
