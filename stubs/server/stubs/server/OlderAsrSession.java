/*
 * Handles one socket's text and binary frames under the instance lock and keeps the challenge
 * nonce and authorization state between frames. Audio is dropped until authorization succeeds and
 * after the stream has ended; otherwise it is segmented by a Recognizer.Stream. An utterance_begin
 * goes out only before the first segment that follows a final one, so all partials of one
 * utterance share a single begin.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The older version's live ASR socket (Controller/Asr/YatingAsrWebSocket): the client opens a
 * session ({"action": "open_session", ...}), gets {"auth_challenge": nonce}, answers
 * {"authorization": SHA1 hex of "key nonce"} and gets {"status": "ok"} (or "error" with a detail),
 * then streams 16 kHz PCM as binary frames. Each utterance goes out as pipe.asr_state
 * "utterance_begin", asr_sentence with asr_final, and "utterance_end"; an empty frame ends the
 * stream with pipe.asr_eof. The key is the server's olderAsrKey.
 */
final class OlderAsrSession extends WebSocketListener {
    private final ReplacementServer server;
    private final Recognizer.Stream stream = new Recognizer.Stream(Recognizer.RATE);
    private String nonce;
    private boolean authorized, inUtterance, ended;

    OlderAsrSession(ReplacementServer server) {
        this.server = server;
    }

    static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void onMessage(WebSocket socket, String text) {
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        if ("open_session".equals(ReplacementServer.str(json, "action"))) {
            byte[] b = new byte[16];
            new SecureRandom().nextBytes(b);
            nonce = HexFormat.of().formatHex(b);
            socket.send(ReplacementServer.obj("auth_challenge", nonce).toString());
        } else if (json.has("authorization") && nonce != null) {
            String key = server.olderAsrKey;
            authorized = key != null && sha1(key + " " + nonce).equals(ReplacementServer.str(json, "authorization"));
            socket.send((authorized ? ReplacementServer.obj("status", "ok")
                    : ReplacementServer.obj("status", "error", "detail", "authorization does not answer the challenge")).toString());
        }
    }

    @Override
    public synchronized void onMessage(WebSocket socket, ByteString bytes) {
        if (!authorized || ended) return;
        if (bytes.size() == 0) {
            stream.flush();
            sendSegments(socket);
            ended = true;
            socket.send(ReplacementServer.obj("pipe", ReplacementServer.obj("asr_eof", true)).toString());
            return;
        }
        stream.feedBytes(bytes.toByteArray());
        sendSegments(socket);
    }

    private void sendSegments(WebSocket socket) {
        for (Recognizer.Segment s : stream.drain()) {
            if (!inUtterance) socket.send(ReplacementServer.obj("pipe", ReplacementServer.obj("asr_state", "utterance_begin")).toString());
            inUtterance = true;
            socket.send(ReplacementServer.obj("pipe", ReplacementServer.obj("asr_sentence", s.text(), "asr_final", s.isFinal())).toString());
            if (s.isFinal()) {
                socket.send(ReplacementServer.obj("pipe", ReplacementServer.obj("asr_state", "utterance_end")).toString());
                inUtterance = false;
            }
        }
    }

    @Override
    public void onClosing(WebSocket socket, int code, String reason) {
        socket.close(1000, null);
    }
}
