package tw.welvivel.Yating.Transcriber.manager;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAudioRecord;

import stubs.server.ReplacementServer;
import tw.welvivel.Yating.Transcriber.TestServer;

import static org.robolectric.Shadows.shadowOf;

/** Test audio for the recorder (16 kHz mono 16-bit tones and silences), sign-in to the replacement server, and waiting. */
public final class RecordingAudio {
    private RecordingAudio() {
    }

    /** seconds of a tone at hz (0 = silence), one after another: {hz, seconds, hz, seconds, ...} */
    public static byte[] pcm(double... parts) {
        int total = 0;
        for (int i = 1; i < parts.length; i += 2) total += (int) (parts[i] * 16000);
        byte[] out = new byte[total * 2];
        int n = 0;
        for (int i = 0; i < parts.length; i += 2) {
            for (int k = 0; k < (int) (parts[i + 1] * 16000); k++, n++) {
                short s = (short) (parts[i] == 0 ? 0 : 8000 * Math.sin(2 * Math.PI * parts[i] * k / 16000));
                out[2 * n] = (byte) s;
                out[2 * n + 1] = (byte) (s >> 8);
            }
        }
        return out;
    }

    /** The AudioRecord reads pcm, then silence, speed times faster than real time. */
    static void feed(byte[] pcm, int speed) {
        int[] pos = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32 / speed);
                } catch (InterruptedException e) {
                    return 0;
                }
                synchronized (pos) {
                    for (int i = 0; i < size; i++, pos[0]++) buffer[offset + i] = pos[0] < pcm.length ? pcm[pos[0]] : 0;
                }
                return size;
            }
        });
    }

    /** Signs in a new account on the replacement server and returns its account token. */
    static String signIn(String sub) throws IOException {
        ReplacementServer server = TestServer.get();
        Request request = new Request.Builder().url(server.baseUrl() + "api/v2/user/login")
                .header("Idp-name", "google")
                .header("Idp-id-token", ReplacementServer.idTokenFor(sub, sub + "@example.com", sub))
                .patch(RequestBody.create("{}", MediaType.get("application/json"))).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("token");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
