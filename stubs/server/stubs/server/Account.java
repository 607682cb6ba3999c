// A stand-in for the backend's user account, written for local runs and tests of the app: one per
// ID-token subject, with the login tokens handed out to it and the transcripts it owns.
package stubs.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Account {
    public final String sub;
    public final String email;
    public final String name;
    public final String audience;
    public final long createdAt;
    /** Account tokens from each login (one per signed-in device); all stay valid. */
    public final Set<String> tokens = new LinkedHashSet<>();
    /** By eid, oldest first. Guarded by the server; read a copy through ReplacementServer.transcripts(sub). */
    public final Map<String, StoredTranscript> transcripts = new LinkedHashMap<>();

    Account(String sub, String email, String name, String audience, long createdAt) {
        this.sub = sub;
        this.email = email;
        this.name = name;
        this.audience = audience;
        this.createdAt = createdAt;
    }

    @Override
    public String toString() {
        return "Account(" + sub + ", " + email + ", " + transcripts.size() + " transcripts)";
    }
}
