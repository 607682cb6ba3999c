/*
 * Groups an executor, a network client, a transport listener and an event store, all fixed at
 * construction, into one object passed around as a unit.
 */
package app.transport;

import java.util.concurrent.Executor;

public class ListenerHolder {
    public final Executor executor;
    public final network.NetworkClient client;
    public final TransportListener listener;
    public final storage.EventStore store;

    public ListenerHolder(Executor executor, network.NetworkClient client,
                          TransportListener listener, storage.EventStore store) {
        this.executor = executor;
        this.client = client;
        this.listener = listener;
        this.store = store;
    }
}
