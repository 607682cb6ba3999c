/*
 * Carries one App.Status value as an event object. Two events are equal when they hold the same
 * status reference, and the hash is the status's own hash.
 */
package tw.welvivel.Yating.Transcriber.models.events;

import tw.welvivel.Yating.Transcriber.App;

public final class AppStatusChangeEvent {
    private final App.Status status;

    public AppStatusChangeEvent(App.Status status) {
        this.status = status;
    }

    public final App.Status getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        return "AppStatusChangeEvent(status=" + this.status + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AppStatusChangeEvent) {
                // Compares with == rather than equals, so only the identical status object
                // matches.
                return this.status == ((AppStatusChangeEvent)other).status;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return this.status.hashCode();
    }
}
