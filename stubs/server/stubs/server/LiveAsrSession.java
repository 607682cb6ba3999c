// A stand-in for the backend's live ASR websocket, written for local runs and tests of the app.
// It speaks what Controller/Asr/ASRWebSocket.kt (auth), ASRCommand.kt (fields) and
// service/RecordingService.kt (its parse(): the "pipe" / "notification" envelope) read:
//   client -> {"token","mic","name","device"}       server -> {"status":"ok","voice_eid":"<eid>"}
//                                                      (or {"status":"error","detail":...}, then close)
//   client -> binary PCM, 16 kHz mono s16le; an empty frame pauses (the open sentence is finalised)
//   client closing the socket (RecordingService.stop) ends the session and completes the transcript
//   server -> {"pipe":{"asr_sentence":..,"asr_final":..,"asr_begin_time":s,"asr_end_time":s}}
//             {"pipe":{"asr_event":"start"|"stop"}}              (Pipe.Event Start / Stop)
//             {"notification":{"type":"started"|"finished"}}     (Notification.Started / Finished)
//             {"notification":{"type":"duration_hint","max_duarion":s,"duration":s}}
//             {"notification":{"type":"over_duration_limit","max_duarion":s}}
// One instance serves one socket; OkHttp calls it on that socket's reader thread.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

final class LiveAsrSession extends WebSocketListener {
    static final double MAX_SESSION_SECONDS = 3 * 3600;
    /** The duration hint goes out once this little recording time is left. */
    static final double HINT_BEFORE_SECONDS = 300;

    private final ReplacementServer server;
    private WebSocket socket;
    private StoredTranscript transcript;
    private final Recognizer.Stream stream = new Recognizer.Stream(Recognizer.RATE);
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private final List<Recognizer.Segment> finals = new ArrayList<>();
    private double maxSeconds;
    private boolean paused, hinted, finished;

    LiveAsrSession(ReplacementServer server) {
        this.server = server;
    }

    @Override
    public synchronized void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
    }

    @Override
    public synchronized void onMessage(WebSocket webSocket, String text) {
        socket = webSocket;
        JsonObject json;
        try {
            json = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            if (transcript == null) refuse("auth message is not a JSON object");
            return;
        }
        if (transcript == null) {
            authenticate(json);
        }
    }

    private void authenticate(JsonObject json) {
        Account account = server.accountForToken(ReplacementServer.str(json, "token"));
        if (account == null) {
            refuse("invalid token");
            return;
        }
        int remaining = server.remainingMinutes(account);
        if (remaining <= 0) {
            refuse("no quota left this month");
            return;
        }
        maxSeconds = Math.min(remaining * 60.0, MAX_SESSION_SECONDS);
        String name = ReplacementServer.str(json, "name");
        if (name == null || name.isBlank()) {
            name = "Recording " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        }
        transcript = server.newTranscript(account, "live", name.trim(), StoredTranscript.RECORDING);
        send(ReplacementServer.obj("status", "ok", "voice_eid", transcript.eid));
        send(ReplacementServer.obj("notification", ReplacementServer.obj("type", "started")));
        send(ReplacementServer.obj("pipe", ReplacementServer.obj("asr_event", "start")));
    }

    private void refuse(String detail) {
        send(ReplacementServer.obj("status", "error", "detail", detail));
        socket.close(1008, detail);
        finished = true;
    }

    @Override
    public synchronized void onMessage(WebSocket webSocket, ByteString bytes) {
        if (transcript == null || finished) return;   // audio before auth is dropped, as the client does
        if (bytes.size() == 0) {
            stream.flush();
            sendSegments();
            if (!paused) send(ReplacementServer.obj("pipe", ReplacementServer.obj("asr_event", "stop")));
            paused = true;
            return;
        }
        if (paused) {
            paused = false;
            send(ReplacementServer.obj("pipe", ReplacementServer.obj("asr_event", "start")));
        }
        byte[] data = stream.feedBytes(bytes.toByteArray());
        audio.write(data, 0, data.length);
        sendSegments();
        double seconds = stream.seconds();
        server.recordingProgress(transcript, seconds);
        if (!hinted && seconds >= maxSeconds - HINT_BEFORE_SECONDS) {
            hinted = true;
            send(ReplacementServer.obj("notification", ReplacementServer.obj("type", "duration_hint",
                    "max_duarion", maxSeconds, "duration", seconds)));
        }
        if (seconds >= maxSeconds) {
            send(ReplacementServer.obj("notification", ReplacementServer.obj("type", "over_duration_limit",
                    "max_duarion", maxSeconds)));
            finish(true);
        }
    }

    private void sendSegments() {
        for (Recognizer.Segment s : stream.drain()) {
            if (s.isFinal()) finals.add(s);
            send(ReplacementServer.obj("pipe", ReplacementServer.obj("asr_sentence", s.text(), "asr_final", s.isFinal(),
                    "asr_begin_time", s.begin(), "asr_end_time", s.end())));
        }
    }

    @Override
    public synchronized void onClosing(WebSocket webSocket, int code, String reason) {
        finish(false);
        webSocket.close(1000, null);
    }

    @Override
    public synchronized void onFailure(WebSocket webSocket, Throwable t, Response response) {
        finish(false);
    }

    /** Completes the transcript with what was recognised; tells the client when it is still listening. */
    private void finish(boolean clientListening) {
        if (finished || transcript == null) return;
        finished = true;
        stream.flush();
        if (clientListening) {
            sendSegments();
        } else {
            for (Recognizer.Segment s : stream.drain()) if (s.isFinal()) finals.add(s);
        }
        server.finishLive(transcript, new Recognizer.Pcm(Recognizer.toShorts(audio.toByteArray(), 0, audio.size()),
                Recognizer.RATE), finals);
        if (clientListening) {
            send(ReplacementServer.obj("pipe", ReplacementServer.obj("asr_event", "stop")));
            send(ReplacementServer.obj("notification", ReplacementServer.obj("type", "finished")));
            socket.close(1000, "finished");
        }
    }

    private void send(JsonObject message) {
        if (socket != null) socket.send(message.toString());
    }
}
