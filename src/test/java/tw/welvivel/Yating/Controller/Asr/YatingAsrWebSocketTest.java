/*
 * Drives YatingAsrWebSocket against the test server's older ASR endpoint, whose accepted key is
 * set in setUp. Every socket call is posted to one HandlerThread, so connect, audio and close run
 * in posting order on that thread. State changes and result texts arrive through EventBus
 * subscribers that fill blocking queues, which the tests poll with 10 s timeouts. A wrong key must
 * give Connecting then UnAuthorized; the right key must give Connecting, Connected, ordered
 * utterance events and finally Closed.
 */
package tw.welvivel.Yating.Controller.Asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.TestServer;
import tw.welvivel.Yating.Transcriber.manager.RecordingAudio;

/** The older ASR protocol through YatingAsrWebSocket: the auth challenge, then PCM in, utterances out. */
@RunWith(RobolectricTestRunner.class)
public class YatingAsrWebSocketTest {
    private final BlockingQueue<YatingAsrWebSocket.STATE> states = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final HandlerThread thread = new HandlerThread("Asr_Ws_Test");
    private Handler handler;
    private String key, url;

    /**
     * EventBus may call these on another thread, which is why both targets are blocking queues.
     */
    @Subscribe
    public void onState(YatingAsrWsState state) {
        states.add(state.getState());
    }

    @Subscribe
    public void onResult(YatingAsrResult result) {
        results.add(result.getText());
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        key = context.getString(R.string.yating_asr_stand_in_key);
        url = context.getString(R.string.yating_asr_ws_url);
        ReplacementServer server = TestServer.get();
        // The server accepts only this key, so open(key) is authorized and any other string is
        // refused.
        server.olderAsrKey = key;
        EventBus.getDefault().register(this);
        thread.start();
        // Created after start(), because the thread has no looper before it starts.
        handler = new Handler(thread.getLooper());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // quitSafely lets messages that are already due run before the looper stops.
        thread.quitSafely();
    }

    private YatingAsrWebSocket open(String withKey) {
        YatingAsrWebSocket ws = new YatingAsrWebSocket(handler, 1);
        // setParam and connect are posted in one message, so the parameters are always in place
        // before connect runs on the socket thread.
        handler.post(() -> {
            ws.setParam(new YatingAsrWsParam(withKey, 0, "user", "1", true, true, url, "ime"));
            ws.connect();
        });
        return ws;
    }

    private YatingAsrWebSocket.STATE next() throws InterruptedException {
        YatingAsrWebSocket.STATE s = states.poll(10, TimeUnit.SECONDS);
        // A timeout is reported as Closed, so a missing state fails as a mismatch unless Closed is
        // the expected state.
        return s == null ? YatingAsrWebSocket.STATE.Closed : s;
    }

    @Test
    public void wrongKeyIsRefusedAndRightKeyStreamsUtterances() throws Exception {
        YatingAsrWebSocket refused = open("another key");
        assertEquals(YatingAsrWebSocket.STATE.Connecting, next());
        assertEquals(YatingAsrWebSocket.STATE.UnAuthorized, next());
        // The refused socket is closed and given 300 ms to report; clearing the queue then drops
        // its late states so the second socket's sequence starts clean.
        handler.post(refused::waitAndClose);
        Thread.sleep(300);
        states.clear();

        YatingAsrWebSocket ws = open(key);
        assertEquals(YatingAsrWebSocket.STATE.Connecting, next());
        assertEquals(YatingAsrWebSocket.STATE.Connected, next());
        postToneThenSilence(ws);
        handler.post(ws::waitAndClose);
        StringBuilder all = new StringBuilder();
        // Collects results until the one containing asr_eof or a 10 s gap; the eof text itself is
        // not appended.
        for (String r; (r = results.poll(10, TimeUnit.SECONDS)) != null && !r.contains("asr_eof"); ) all.append(r).append('\n');
        String text = all.toString();
        // Checks order within the joined log: utterance_begin comes before the final sentence,
        // which comes before utterance_end.
        assertTrue(text, text.indexOf("utterance_begin") < text.indexOf("\"asr_final\":true"));
        assertTrue(text, text.indexOf("\"asr_final\":true") < text.indexOf("utterance_end"));
        assertEquals(YatingAsrWebSocket.STATE.Closed, next());
    }

    /** Audio that arrives while the socket still connects and answers the auth challenge is kept and sent once authorized. */
    @Test
    public void audioArrivingWhileConnectingIsSentOnceConnected() throws Exception {
        YatingAsrWebSocket ws = open(key);
        // queued right behind connect()
        postToneThenSilence(ws);
        assertEquals(YatingAsrWebSocket.STATE.Connecting, next());
        assertEquals(YatingAsrWebSocket.STATE.Connected, next());
        handler.post(ws::waitAndClose);
        StringBuilder all = new StringBuilder();
        for (String r; (r = results.poll(10, TimeUnit.SECONDS)) != null && !r.contains("asr_eof"); ) all.append(r).append('\n');
        // Audio posted before Connected still has to produce a final sentence, so it must have
        // been held and sent after authorization.
        assertTrue(all.toString(), all.toString().contains("\"asr_final\":true"));
        assertEquals(YatingAsrWebSocket.STATE.Closed, next());
    }

    /** One second of a 440 Hz tone, then one second of silence, posted in 0.1 s chunks. */
    private void postToneThenSilence(YatingAsrWebSocket ws) {
        // A 3200-byte chunk per 0.1 s means 32000 bytes a second, so 20 chunks cover the 2 s of
        // tone and silence.
        byte[] pcm = RecordingAudio.pcm(440, 1, 0, 1);
        for (int c = 0; c < 20; c++) {
            byte[] chunk = java.util.Arrays.copyOfRange(pcm, c * 3200, (c + 1) * 3200);
            // Each iteration makes a new chunk array, so each posted lambda sends its own slice
            // even though the posts run later.
            handler.post(() -> ws.sendRawAudio(chunk));
        }
    }
}
