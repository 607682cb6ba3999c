// Ready for src/test/java/tw/welvivel/Yating/Transcriber/models/: it compiles once api/ApiClient.kt and app/transcriber/api/*
// (waiting for manager/ASRAccountManager.kt) and models/Transcript*.java (waiting for utils/Utils.java) are in the build.
// It passed against stand-ins of those signatures.
package tw.welvivel.Yating.Transcriber.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import api.ApiClient;
import app.transcriber.api.TranscriptApi;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;
import tw.welvivel.Yating.Transcriber.TestServer;
import tw.welvivel.Yating.Transcriber.types.ListType;

@RunWith(RobolectricTestRunner.class)
public class TranscriptApiTest {

    /** An upload made through the app's own client comes back in the list and the info models. */
    @Test
    public void uploadedTranscriptReadsBackThroughTheModels() throws Exception {
        ReplacementServer server = TestServer.get();
        server.processingStepMillis = 20;
        TranscriptApi api = ApiClient.transcriptApi;
        String auth = "Bearer " + api.loginWithGoogle(ReplacementServer.idTokenFor("data-layer", "data@local", "Data")).execute().body().getToken();

        // Two seconds of raw 16 kHz PCM: a tone, a pause, a tone.
        byte[] pcm = new byte[64000];
        for (int i = 0; i < 32000; i++) {
            short v = (short) (i % 16000 < 6000 ? 8000 * Math.sin(i * 0.17) : 0);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        MultipartBody.Part part = MultipartBody.Part.createFormData("file-single", "meeting.pcm",
                RequestBody.create(pcm, MediaType.parse("application/octet-stream")));
        ResUpload upload = api.uploadFile(auth, part, "zh").execute().body();
        assertEquals(2, upload.getValid().get(0).getDuration());

        Transcript listed = null;
        for (int tries = 0; tries < 100 && (listed == null || listed.getState() != TranscriptState.COMPLETED); tries++) {
            Thread.sleep(50);
            ResTranscriptList list = api.listByType(auth, ListType.ALL.getApiPath(), new BodyQuerySetting(10, 0)).execute().body();
            for (Transcript t : list.getTranscripts()) {
                if (t.getMeta().getDisplayName().equals("meeting")) listed = t;
            }
        }
        assertNotNull(listed);
        assertEquals(TranscriptState.COMPLETED, listed.getState());
        assertEquals(2, listed.getMeta().getDuration());

        TranscriptInfo info = api.getTranscriptInfo(auth, new BodyId(listed.getId())).execute().body().getInfo();
        assertEquals(listed.getId(), info.getId());
        assertFalse(info.getSentences().isEmpty());
        TranscriptSentence first = info.getSentences().get(0);
        assertTrue(first.getStartTime() < first.getEndTime());
    }

    /** The list card's state combines the transcript state with its progress fields. */
    @Test
    public void comprehensiveStateCombinesStateAndProgress() {
        assertEquals(new TranscriptComprehensiveState.Processing.Recognizing(50.0),
                state("\"state\":\"1\",\"progress\":{\"isRetry\":false,\"progress\":50,\"state\":\"1\"}"));
        assertEquals(TranscriptComprehensiveState.Unknown.INSTANCE, state("\"state\":\"1\""));
        assertEquals(new TranscriptComprehensiveState.Processing.SpeakerDistinguishing(42.5),
                state("\"state\":\"2\",\"speaker_progress\":\"42.5\",\"summary_progress\":\"10\""));
        assertEquals(new TranscriptComprehensiveState.Processing.Summarizing(80.0),
                state("\"state\":\"2\",\"speaker_progress\":\"100\",\"summary_progress\":\"80\""));
        assertEquals(TranscriptComprehensiveState.Completed.INSTANCE, state("\"state\":\"2\""));
    }

    private static TranscriptComprehensiveState state(String fields) {
        String json = "{\"eid\":\"e1\",\"is_owner\":true,\"owner_id\":\"o\",\"owner\":{},\"tags\":[]," + fields + "}";
        return new Gson().fromJson(json, Transcript.class).toComprehensiveState();
    }
}
