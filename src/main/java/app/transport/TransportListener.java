/*
 * Callback for transport events, each reported together with a request id.
 */
package app.transport;

import event.TransportEvent;

public interface TransportListener {
    public void onSuccess(TransportEvent transcriptionEvent, int requestId);
    public void onResult(TransportEvent transcriptionEvent, int requestId, boolean swallow);
}
