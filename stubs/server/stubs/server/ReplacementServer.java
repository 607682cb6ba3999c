// A stand-in for the app's backend, written for local runs and tests: a small working server on
// 127.0.0.1 that keeps accounts and transcripts in memory and answers the REST calls of
// app/transcriber/api/TranscriptApi.java (and the others the app makes), the live ASR websocket
// (LiveAsrSession), the web pages, avatars, YouTube thumbnails and Amplitude uploads. Every answer
// is computed from the requests and the server's state; audio is "transcribed" by Recognizer.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class ReplacementServer {
    public static final int DEFAULT_PORT = 18080;
    public static final int EDIT_LOCK_SECONDS = 300;
    public static final int TRASH_DAYS = 30;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The link shapes that YoutubeClickListener accepts; group 1 is the video id. */
    static final Pattern YOUTUBE = Pattern.compile("^(?:https?://)?(?:www\\.)?(?:youtu\\.be/|(?:gdata\\.)?youtube(?:-nocookie)?\\.com/)"
            + "(?:(?:.*\\?)?vi?[/=]|u/w/|e/|embed/|feeds/api/videos/|user/[^&?]+/u/[0-9]+/|.*/)?([\\w-]{11}).*$");

    /** What api/v1/app/config/android answers as minVersion; below it the app forces an update. */
    public volatile String minVersion = "0.0.1";
    public volatile int monthlyQuotaMinutes = 600;
    /** Pause between the steps an upload goes through (waiting, connecting, recognising 0..100 %, completing, completed). */
    public volatile long processingStepMillis = 400;
    /** The key the older ASR socket (OlderAsrSession, path ime/ws/1/) checks its auth challenge with; null refuses every client. */
    public volatile String olderAsrKey;
    /** The raw `e` field (a JSON array of events) of each Amplitude upload, in arrival order. */
    public final List<String> amplitudeBatches = new CopyOnWriteArrayList<>();

    private final Map<String, Account> accounts = new LinkedHashMap<>();      // by sub
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, StoredTranscript> byEid = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private MockWebServer web;
    private ExecutorService jobs;
    private int port;

    public ReplacementServer() {
    }

    public void start(int port) throws IOException {
        jobs = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server-job");
            t.setDaemon(true);
            return t;
        });
        web = new MockWebServer();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        web.start(InetAddress.getByName("127.0.0.1"), port);
        this.port = web.getPort();
    }

    public void shutdown() {
        if (jobs != null) jobs.shutdownNow();
        try {
            if (web != null) web.shutdown();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The live ASR socket, as api/v1/pipeline/server hands it out. */
    public String asrUrl() {
        return "ws://127.0.0.1:" + port + "/asr/ws";
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public synchronized Account account(String sub) {
        return accounts.get(sub);
    }

    /** The account's transcripts (trash included), oldest first; empty for an unknown sub. */
    public synchronized List<StoredTranscript> transcripts(String sub) {
        Account a = accounts.get(sub);
        return a == null ? List.of() : new ArrayList<>(a.transcripts.values());
    }

    /** An unsigned ID token of the shape the Google sign-in stand-in makes, valid for one hour. */
    public static String idTokenFor(String sub, String email, String name) {
        long now = Instant.now().getEpochSecond();
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // A Google ID token is signed with RS256, names an accounts.google.com issuer and has the
        // OAuth client ID as aud. This one instead names alg none, iss local and the app's package
        // as aud, and ends with an empty signature after the last dot.
        String header = obj("alg", "none", "typ", "JWT").toString();
        String claims = obj("sub", sub, "email", email, "name", name, "iss", "local",
                "aud", "tw.welvivel.Yating.Transcriber", "iat", now, "exp", now + 3600).toString();
        return b64.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
        System.out.println("Replacement server at " + server.baseUrl() + ", live ASR at " + server.asrUrl());
        Thread.currentThread().join();
    }

    // ---- routing ----

    /** A refused request: its HTTP code and message. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private MockResponse handle(RecordedRequest r) {
        try {
            // MockWebServer keeps every request for takeRequest(); nothing here reads them, so let them go.
            while (web.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                // drained
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String path = r.getRequestUrl().encodedPath().substring(1);
        String method = r.getMethod();
        try {
            if (path.equals("asr/ws")) return new MockResponse().withWebSocketUpgrade(new LiveAsrSession(this));
            if (path.equals("ime/ws/1/")) return oldAsrSocket();
            if (method.equals("POST") && path.equals("amplitude")) return amplitude(r);
            if (method.equals("GET") && !path.startsWith("api/")) return resource(r, path);
            if (method.equals("GET") && path.equals("api/v1/app/config/android")) return ok("minVersion", minVersion);
            if (method.equals("PATCH") && path.equals("api/v2/user/login")) return login(r);
            if (!path.startsWith("api/")) throw new Refusal(404, "no such path: " + path);
            String auth = r.getHeader("Authorization");
            String session = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (this) {
                Account account = session == null ? null : byToken.get(session);
                if (account == null) throw new Refusal(401, "missing or unknown account token");
                return api(method + " " + path, r, account, session);
            }
        } catch (Refusal e) {
            return failure(e.code, e.getMessage());
        } catch (RuntimeException | IOException e) {
            return failure(400, "bad request: " + e);
        }
    }

    private MockResponse api(String call, RecordedRequest r, Account a, String session) throws IOException {
        if (call.startsWith("POST api/v1/db/voice/list/") && !call.endsWith("/filter")) {
            return list(a, call.substring("POST api/v1/db/voice/list/".length()), body(r));
        }
        return switch (call) {
            case "POST api/v1/db/user/quota" -> quota(a);
            case "GET api/v1/pipeline/server" -> ok("url", asrUrl());
            case "POST api/v1/db/voice/list/filter" -> filter(a, body(r));
            case "POST api/v1/db/voice/info" -> ok("data", find(a, body(r)).infoJson(baseUrl()));
            case "PATCH api/v1/db/voice/delete" -> delete(find(a, body(r)));
            case "PATCH api/v1/db/voice/delete_forever" -> trashAction(a, body(r), true);
            case "PATCH api/v1/db/voice/restore" -> trashAction(a, body(r), false);
            case "PATCH api/v1/db/voice/cancel" -> cancel(find(a, body(r)));
            case "PATCH api/v1/db/voice/editing" -> editing(a, session, body(r));
            case "PATCH api/v1/db/voice/update" -> update(a, session, body(r));
            case "PATCH api/v1/db/voice/update/name" -> rename(a, body(r));
            case "POST api/v1/upload/file" -> uploadFile(a, r);
            case "POST api/v1/upload/yt" -> uploadYoutube(a, body(r));
            default -> throw new Refusal(404, "no such call: " + call);
        };
    }

    /** Place for the older app's socket (notes/recording.md 1.3: open_session, auth_challenge, SHA1 reply, {"pipe":..}). */
    private MockResponse oldAsrSocket() {
        return new MockResponse().withWebSocketUpgrade(new OlderAsrSession(this));
    }

    // ---- sign-in ----

    private MockResponse login(RecordedRequest r) {
        String idp = r.getHeader("Idp-name");
        if (idp != null && !idp.equalsIgnoreCase("google")) throw new Refusal(400, "unknown identity provider " + idp);
        JsonObject claims = checkIdToken(r.getHeader("Idp-id-token"));
        if (claims == null) throw new Refusal(401, "invalid or expired ID token");
        String sub = str(claims, "sub");
        long now = Instant.now().getEpochSecond();
        synchronized (this) {
            Account a = accounts.get(sub);
            boolean newbie = a == null;
            if (newbie) {
                String email = str(claims, "email"), name = str(claims, "name"), aud = str(claims, "aud");
                a = new Account(sub, email == null ? sub + "@local" : email, name == null ? sub : name,
                        aud == null ? "local" : aud, now);
                accounts.put(sub, a);
            }
            String token = newId(24);
            a.tokens.add(token);
            byToken.put(token, a);
            JsonObject profile = obj("email", a.email, "name", a.name, "picture", baseUrl() + "avatar/" + sub + ".png",
                    "sub", sub, "auth_provider", "google", "aud", a.audience, "exp", now + 30 * 86400L, "iat", now);
            return ok("newbie", newbie, "token", token, "profile", profile);
        }
    }

    /** The claims of a well-formed, unexpired local ID token (see idTokenFor), else null. */
    static JsonObject checkIdToken(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) return null;
        try {
            Base64.Decoder b64 = Base64.getUrlDecoder();
            JsonObject header = JsonParser.parseString(new String(b64.decode(parts[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject claims = JsonParser.parseString(new String(b64.decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            String sub = str(claims, "sub");
            // Only tokens shaped like idTokenFor's pass: alg none, iss local and a later exp. A
            // real Google ID token is refused here. No signature and no aud is checked, whereas
            // Google's verification checks both.
            boolean valid = "none".equals(str(header, "alg")) && sub != null && !sub.isBlank()
                    && "local".equals(str(claims, "iss")) && claims.has("exp")
                    && claims.get("exp").getAsLong() > Instant.now().getEpochSecond();
            return valid ? claims : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    synchronized Account accountForToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    // ---- quota ----

    private static long monthStart(int plusMonths) {
        return LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).plusMonths(plusMonths).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    /** Minutes left this month: the allowance less the audio of this month's transcripts (trash included). */
    public synchronized int remainingMinutes(Account a) {
        long from = monthStart(0);
        int seconds = 0;
        for (StoredTranscript t : a.transcripts.values()) {
            if (t.ctime >= from && t.state != StoredTranscript.CANCELLED && t.state != StoredTranscript.FAILED) seconds += t.duration;
        }
        return Math.max(0, monthlyQuotaMinutes - (seconds + 59) / 60);
    }

    private MockResponse quota(Account a) {
        int ongoing = 0;
        for (StoredTranscript t : a.transcripts.values()) if (t.isUnfinished()) ongoing += t.duration;
        // The app reads the quotas in seconds (it divides by 60 for minutes) and valid_until in milliseconds.
        return ok("detail", obj("ongoing_quota", ongoing, "remaining_quota", remainingMinutes(a) * 60,
                "valid_until", monthStart(1) * 1000));
    }

    // ---- lists ----

    private MockResponse list(Account a, String type, JsonObject q) {
        if (!List.of("all", "deleted", "uncategorized", "sharedwithme").contains(type)) {
            throw new Refusal(404, "unknown list type " + type);
        }
        long now = Instant.now().getEpochSecond();
        a.transcripts.values().removeIf(t -> {
            boolean expired = t.isDeleted() && now - t.dtime > TRASH_DAYS * 86400L;
            if (expired) byEid.remove(t.eid);
            return expired;
        });
        List<StoredTranscript> chosen = new ArrayList<>();
        for (StoredTranscript t : a.transcripts.values()) {
            boolean take = switch (type) {
                case "all" -> !t.isDeleted();
                case "deleted" -> t.isDeleted();
                case "uncategorized" -> !t.isDeleted() && t.tags.isEmpty();
                default -> false;   // sharedwithme: there is no sharing call, so nothing is shared with anyone
            };
            if (take) chosen.add(t);
        }
        Collections.reverse(chosen);    // newest first; the trash by deletion time
        if (type.equals("deleted")) chosen.sort(Comparator.comparingLong((StoredTranscript t) -> -t.dtime));
        int offset = Math.max(0, intOr(q, "offset", 0)), limit = intOr(q, "limit", 10);
        int end = limit <= 0 ? chosen.size() : (int) Math.min(chosen.size(), (long) offset + limit);
        return listAnswer(chosen, offset < end ? chosen.subList(offset, end) : List.of());
    }

    private MockResponse filter(Account a, JsonObject body) {
        List<StoredTranscript> found = new ArrayList<>();
        JsonObject f = body.has("filter") ? body.getAsJsonObject("filter") : new JsonObject();
        for (String eid : strings(f, "eid")) {
            StoredTranscript t = a.transcripts.get(eid);
            if (t != null) found.add(t);
        }
        return listAnswer(found, found);
    }

    private MockResponse listAnswer(List<StoredTranscript> all, List<StoredTranscript> page) {
        JsonArray voices = new JsonArray();
        for (StoredTranscript t : page) voices.add(t.listJson(baseUrl()));
        return ok("voices", voices, "voice_total_cnt", all.size(),
                "voice_unfinish_cnt", all.stream().filter(StoredTranscript::isUnfinished).count());
    }

    // ---- one transcript ----

    private StoredTranscript find(Account a, JsonObject body) {
        String eid = str(body, "eid");
        StoredTranscript t = eid == null ? null : a.transcripts.get(eid);
        if (t == null) throw new Refusal(404, "no transcript " + eid);
        return t;
    }

    private MockResponse delete(StoredTranscript t) {
        if (!t.isDeleted()) t.dtime = Instant.now().getEpochSecond();
        t.lockToken = null;
        return ok();
    }

    /** delete_forever and restore: body {"all":true} for the whole trash, or {"eids":[...]}. */
    private MockResponse trashAction(Account a, JsonObject body, boolean forever) {
        List<StoredTranscript> chosen = new ArrayList<>();
        if (body.has("all")) {
            if (!body.get("all").getAsBoolean()) throw new Refusal(400, "all must be true");
            for (StoredTranscript t : a.transcripts.values()) if (t.isDeleted()) chosen.add(t);
        } else {
            for (String eid : strings(body, "eids")) {
                StoredTranscript t = a.transcripts.get(eid);
                if (t == null || !t.isDeleted()) throw new Refusal(404, "not in the trash: " + eid);
                chosen.add(t);
            }
            if (chosen.isEmpty()) throw new Refusal(400, "expected all or eids");
        }
        for (StoredTranscript t : chosen) {
            if (forever) {
                a.transcripts.remove(t.eid);
                byEid.remove(t.eid);
            } else {
                t.dtime = 0;
            }
        }
        return ok();
    }

    private MockResponse cancel(StoredTranscript t) {
        if (t.state != StoredTranscript.WAITING && t.state != StoredTranscript.PROCESSING) {
            throw new Refusal(409, "only waiting or processing transcripts can be cancelled");
        }
        t.state = StoredTranscript.CANCELLED;
        t.progressState = -1;
        return ok();
    }

    private MockResponse rename(Account a, JsonObject body) {
        StoredTranscript t = find(a, body);
        String name = str(body, "name");
        if (name == null || name.isBlank()) throw new Refusal(400, "name must not be empty");
        t.name = name.trim();
        return ok();
    }

    // ---- editing ----

    private static boolean lockLive(StoredTranscript t) {
        return t.lockToken != null && t.lockExpiry > System.currentTimeMillis();
    }

    /**
     * Grants or renews the edit lock of one login (device). Another login holding a live lock gets
     * that holder as editor and no token; a stale or unknown token gets neither (the app then says
     * the edit token expired).
     */
    private MockResponse editing(Account a, String session, JsonObject body) {
        StoredTranscript t = find(a, body);
        if (t.state != StoredTranscript.COMPLETED || t.isDeleted()) throw new Refusal(409, "transcript is not editable now");
        String token = str(body, "token");
        if (lockLive(t) && !t.lockSession.equals(session)) {
            Account holder = byToken.get(t.lockSession);
            return answer(200, obj("success", false, "error", "being edited elsewhere",
                    "editor", obj("name", holder.name, "email", holder.email)));
        }
        if (token != null && !(lockLive(t) && token.equals(t.lockToken))) {
            return answer(200, obj("success", false, "error", "edit token expired"));
        }
        if (token == null) {
            t.lockSession = session;
            t.lockToken = newId(16);
        }
        t.lockExpiry = System.currentTimeMillis() + EDIT_LOCK_SECONDS * 1000L;
        return ok("token", t.lockToken);
    }

    /** One path, three bodies: end editing (completed_edit), speakers (speakers), or sentence text (sentences). */
    private MockResponse update(Account a, String session, JsonObject body) {
        StoredTranscript t = find(a, body);
        boolean holds = lockLive(t) && t.lockSession.equals(session) && t.lockToken.equals(str(body, "token"));
        if (body.has("completed_edit")) {
            if (lockLive(t) && !holds) throw new Refusal(409, "the edit lock is held elsewhere");
            t.lockToken = null;
            return ok();
        }
        if (!holds) throw new Refusal(403, "edit token missing, wrong or expired");
        Map<Integer, StoredTranscript.Sentence> byStart = new HashMap<>();
        for (StoredTranscript.Sentence s : t.sentences) byStart.put(s.start, s);
        JsonArray changes = body.has("sentences") ? body.getAsJsonArray("sentences") : new JsonArray();
        for (JsonElement e : changes) {
            int start = e.getAsJsonObject().get("startTime").getAsInt();
            if (!byStart.containsKey(start)) throw new Refusal(404, "no sentence starts at " + start + " ms");
        }
        if (body.has("speakers")) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("speakers").entrySet()) {
                t.speakers.put(Integer.parseInt(e.getKey()), e.getValue().getAsString());
            }
            for (JsonElement e : changes) {
                JsonObject c = e.getAsJsonObject();
                StoredTranscript.Sentence s = byStart.get(c.get("startTime").getAsInt());
                s.speakerId = intOr(c, "speaker_id", s.speakerId);
                s.speakerLabel = str(c, "speaker_user_label");
            }
        } else if (body.has("sentences")) {
            for (JsonElement e : changes) {
                JsonObject c = e.getAsJsonObject();
                StoredTranscript.Sentence s = byStart.get(c.get("startTime").getAsInt());
                if (str(c, "content") == null) throw new Refusal(400, "content missing");
                s.content = str(c, "content");
            }
        } else {
            throw new Refusal(400, "expected completed_edit, speakers or sentences");
        }
        return ok();
    }

    // ---- uploads ----

    private static final Pattern DISPOSITION_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** Multipart: the file part (the app names it file-single) and a "lang" part. */
    private MockResponse uploadFile(Account a, RecordedRequest r) throws IOException {
        MediaType type = MediaType.parse(String.valueOf(r.getHeader("Content-Type")));
        String boundary = type == null ? null : type.parameter("boundary");
        if (boundary == null) throw new Refusal(400, "expected multipart/form-data");
        String fileName = null, lang = "zh";
        byte[] bytes = null;
        try (MultipartReader reader = new MultipartReader(r.getBody(), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                Matcher file = DISPOSITION_FILE.matcher(disposition), name = DISPOSITION_NAME.matcher(disposition);
                byte[] data = part.body().readByteArray();
                if (file.find()) {
                    fileName = file.group(1);
                    bytes = data;
                } else if (name.find() && name.group(1).equals("lang")) {
                    lang = new String(data, StandardCharsets.UTF_8).trim();
                }
            }
        }
        if (bytes == null || bytes.length < 2) throw new Refusal(400, "no file part, or an empty file");
        Recognizer.Pcm pcm = Recognizer.decode(bytes);
        String title = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        StoredTranscript t = startProcessing(a, "file", title.isBlank() ? fileName : title, fileName, pcm);
        if (t == null) return uploadRefused(fileName, pcm);
        t.lang = lang;
        String container = containerOf(bytes);
        t.media = Recognizer.isWav(bytes) || container != null ? bytes : Recognizer.wav(pcm);
        t.mediaType = container != null ? container : "audio/wav";
        return uploaded(t, fileName);
    }

    /** The content type of a compressed container the app might send (played back as sent), else null. */
    private static String containerOf(byte[] b) {
        String head = new String(b, 0, Math.min(12, b.length), StandardCharsets.ISO_8859_1);
        if (head.startsWith("ID3") || (b[0] == (byte) 0xff && (b[1] & 0xe0) == 0xe0)) return "audio/mpeg";
        if (head.length() >= 8 && head.startsWith("ftyp", 4)) return "audio/mp4";
        if (head.startsWith("OggS")) return "audio/ogg";
        return null;
    }

    /** A YouTube link: nothing can be fetched here, so the audio is a tone sequence made from the video id. */
    private MockResponse uploadYoutube(Account a, JsonObject body) {
        String url = str(body, "url");
        Matcher m = url == null ? null : YOUTUBE.matcher(url.trim());
        if (m == null || !m.find()) {
            return answer(400, obj("success", false, "error", "invalid youtube url",
                    "valid", new JsonArray(), "invalid", List.of(fileInfo(0, null, url, url))));
        }
        String videoId = m.group(1);
        Recognizer.Pcm pcm = Recognizer.tones(videoId);
        StoredTranscript t = startProcessing(a, "youtube", "YouTube " + videoId, url, pcm);
        if (t == null) return uploadRefused(url, pcm);
        t.media = Recognizer.wav(pcm);
        return uploaded(t, url);
    }

    private static JsonObject fileInfo(int duration, String eid, String name, String originalName) {
        return obj("duration", duration, "eid", eid, "name", name, "originalName", originalName);
    }

    private MockResponse uploaded(StoredTranscript t, String originalName) {
        return ok("valid", List.of(fileInfo(t.duration, t.eid, t.name, originalName)), "invalid", new JsonArray());
    }

    private MockResponse uploadRefused(String name, Recognizer.Pcm pcm) {
        return answer(403, obj("success", false, "error", "not enough quota left this month",
                "valid", new JsonArray(), "invalid", List.of(fileInfo((int) Math.ceil(pcm.seconds()), null, name, name))));
    }

    /** Creates a waiting transcript and runs it through its processing steps; null when the quota does not cover it. */
    private StoredTranscript startProcessing(Account a, String source, String name, String originalName, Recognizer.Pcm pcm) {
        int seconds = (int) Math.ceil(pcm.seconds());
        if ((seconds + 59) / 60 > remainingMinutes(a)) return null;
        StoredTranscript t = newTranscript(a, source, name, StoredTranscript.WAITING);
        t.duration = seconds;
        jobs.execute(() -> process(t, pcm));
        return t;
    }

    private void process(StoredTranscript t, Recognizer.Pcm pcm) {
        try {
            List<Recognizer.Segment> segments = Recognizer.recognise(pcm);
            for (int step = 0; step <= 7; step++) {
                Thread.sleep(processingStepMillis);
                synchronized (this) {
                    if (t.state == StoredTranscript.CANCELLED || !byEid.containsKey(t.eid)) return;
                    t.state = StoredTranscript.PROCESSING;
                    if (step == 0) {
                        t.progressState = StoredTranscript.CONNECTING;
                    } else if (step <= 5) {
                        t.progressState = StoredTranscript.RECOGNIZING;
                        t.progress = (step - 1) * 25;
                    } else if (step == 6) {
                        t.progressState = StoredTranscript.COMPLETING;
                    } else {
                        t.setSegments(segments);
                        t.state = StoredTranscript.COMPLETED;
                        t.progressState = -1;
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            synchronized (this) {
                t.state = StoredTranscript.FAILED;
                t.progressState = -1;
            }
        }
    }

    synchronized StoredTranscript newTranscript(Account a, String source, String name, int state) {
        StoredTranscript t = new StoredTranscript(newId(8), a, source, name, state, Instant.now().getEpochSecond());
        a.transcripts.put(t.eid, t);
        byEid.put(t.eid, t);
        return t;
    }

    synchronized void recordingProgress(StoredTranscript t, double seconds) {
        t.duration = (int) Math.ceil(seconds);
    }

    synchronized void finishLive(StoredTranscript t, Recognizer.Pcm pcm, List<Recognizer.Segment> segments) {
        t.duration = (int) Math.ceil(pcm.seconds());
        t.media = Recognizer.wav(pcm);
        t.setSegments(segments);
        t.state = StoredTranscript.COMPLETED;
    }

    // ---- things outside api/ ----

    private MockResponse resource(RecordedRequest r, String path) {
        String[] p = path.split("/");
        if (p.length == 2 && p[0].equals("media")) {
            StoredTranscript t;
            synchronized (this) {
                t = byEid.get(p[1]);
            }
            if (t == null || t.media == null) throw new Refusal(404, "no audio for " + p[1]);
            return bytes(t.mediaType, t.media);
        }
        if (p.length == 2 && p[0].equals("avatar") && p[1].endsWith(".png")) {
            String sub = p[1].substring(0, p[1].length() - 4);
            if (account(sub) == null) throw new Refusal(404, "no account " + sub);
            return bytes("image/png", Media.avatarPng(sub));
        }
        if (p.length == 3 && p[0].equals("vi") && p[1].matches("[\\w-]{11}")
                && p[2].matches("(maxres|sd|hq|mq|)default\\.jpg")) {
            return bytes("image/jpeg", Media.thumbnailJpeg(p[1], p[2].substring(0, p[2].length() - 4)));
        }
        if (p.length == 2 && p[0].equals("web")) {
            Account a = accountForToken(cookie(r, "token"));
            String html = Media.page(p[1], a, monthlyQuotaMinutes, a == null ? 0 : remainingMinutes(a),
                    a == null ? null : transcripts(a.sub));
            if (html == null) throw new Refusal(404, "no page " + p[1]);
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
        }
        throw new Refusal(404, "no such path: " + path);
    }

    private static String cookie(RecordedRequest r, String name) {
        String header = r.getHeader("Cookie");
        if (header == null) return null;
        for (String c : header.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    /** Amplitude's upload: form fields e (JSON array of events), client, upload_time, checksum, v. */
    private MockResponse amplitude(RecordedRequest r) {
        Map<String, String> form = new HashMap<>();
        for (String pair : r.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        // Only e is read and checked. The client, checksum, upload_time and v fields are ignored,
        // so this never answers invalid_api_key or bad_checksum as Amplitude's upload endpoint
        // can, and any batch whose e is a JSON array gets success.
        String events = form.get("e");
        try {
            JsonParser.parseString(String.valueOf(events)).getAsJsonArray();
        } catch (RuntimeException e) {
            return new MockResponse().setResponseCode(400).setBody("invalid_event_json");
        }
        amplitudeBatches.add(events);
        return new MockResponse().setHeader("Content-Type", "text/plain").setBody("success");
    }

    // ---- small helpers ----

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement e ? e : GSON.toJsonTree(v));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsInt() : fallback;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    private static JsonObject body(RecordedRequest r) {
        String text = r.getBody().readUtf8();
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static MockResponse ok(Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "success";
        all[1] = true;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return answer(200, obj(all));
    }

    /** A refusal in the shape every model can read: ResBasic (error, reason) and ResTranscriptInfo (errorCode). */
    private static MockResponse failure(int code, String message) {
        return answer(code, obj("success", false, "error", message, "reason", message,
                "errorCode", obj("message", message, "reason", message)));
    }

    private static MockResponse answer(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }

    private static MockResponse bytes(String type, byte[] data) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(data));
    }
}
