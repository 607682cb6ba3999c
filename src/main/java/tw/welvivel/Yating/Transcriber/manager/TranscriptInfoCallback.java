package tw.welvivel.Yating.Transcriber.manager;

import android.util.Log;

import androidx.lifecycle.p_2;

import h7.f_2;

import hb.b_2;

import java.util.Map;
import java.util.Objects;

import k9.e_2;

import p1.l0_2;

import retrofit2.Response;

import app.functional.l_2;

import tw.welvivel.Yating.Transcriber.models.ResTranscriptInfo;
import tw.welvivel.Yating.Transcriber.models.Transcript;
import tw.welvivel.Yating.Transcriber.models.TranscriptInfo;
import tw.welvivel.Yating.Transcriber.models.TranscriptMeta;
import tw.welvivel.Yating.Transcriber.types.ASRAPIError;

/**
 * Handles one transcript-info request, identified by transcriptId. Errors go to onError, and
 * successful info is merged into the shared transcript map.
 */
public final class TranscriptInfoCallback implements b_2<ResTranscriptInfo> {
    public final String transcriptId;
    public final l_2<ASRAPIError, e_2> onError;

    @SuppressWarnings("unchecked")
    public TranscriptInfoCallback(String transcriptId, l_2<? super ASRAPIError, e_2> onError) {
        this.transcriptId = transcriptId;
        this.onError = (l_2<ASRAPIError, e_2>) onError;
    }

    @Override
    public void a(hb.a_2<ResTranscriptInfo> call, Response<ResTranscriptInfo> response) {
        l0_2.h(call, "call");
        l0_2.h(response, "response");
        Log.i("TranscriptDataManager", l0_2.n("fetchTranscriptInfo onResponse ", response));
        f_2 logger = x5.a_2.h(j8.a_2.a);
        ASRAccountManager aSRAccountManager = ASRAccountManager.INSTANCE;
        String accountToken = aSRAccountManager.getAccountToken();
        l0_2.f(accountToken);
        logger.a("[null ownerName][null sentences] fetchTranscriptInfo authToken Bearer [redacted]");
        x5.a_2.h(j8.a_2.a).a(l0_2.n("[null ownerName][null sentences] fetchTranscriptInfo onResponse ", response.raw()));
        x5.a_2.h(j8.a_2.a).a(l0_2.n("[null ownerName][null sentences] fetchTranscriptInfo onResponse body ", response.body()));
        // The id is removed from infoRequestIds on both the response and the failure path, so it
        // never stays listed once the request ends.
        TranscriptDataManager.infoRequestIds.remove(this.transcriptId);
        ResTranscriptInfo body = response.body();
        ASRAPIError error = null;
        TranscriptInfo info = (body == null ? null : body.getInfo());
        // An HTTP success with no info in the body still counts as an error.
        if (response.isSuccessful() && info != null) {
            TranscriptDataManager transcriptDataManager = TranscriptDataManager.instance;
            p_2 mutableLiveData = TranscriptDataManager.mutableTranscripts;
            // The map is assumed to be present, and it is cast to String-to-Transcript without a
            // check.
            Object value = mutableLiveData.d();
            l0_2.f(value);
            Map transcriptMap = (Map<String, Transcript>)value;
            String id = info.getId();
            // An existing transcript is updated in place; a new one is built from info only when
            // the id is missing.
            Object transcript = transcriptMap.get(id);
            if (transcript == null) {
                Transcript.Companion companion = Transcript.Companion;
                Objects.requireNonNull(companion);
                l0_2.h(info, "info");
                transcript = new Transcript(info.getId(), info.getState(), info.isOwner(), info.getOwnerId(), info.getOwner(), null, null, null, new TranscriptMeta(info.getDuration(), info.getName()), info.getTags(), info.getCreateDate(), -1L);
                transcriptMap.put(id, transcript);
            }
            ((Transcript)transcript).setInfo(info);
            // The map was changed in place, so the same map is set again afterwards.
            mutableLiveData.j(mutableLiveData.d());
        } else {
            l_2<ASRAPIError, e_2> onError = this.onError;
            ResTranscriptInfo body2 = response.body();
            if (body2 != null) {
                // The server's error code is preferred. A missing body or a missing code falls
                // back to Unknown.
                error = body2.getErrorCode();
            }
            if (error == null) {
                error = ASRAPIError.Unknown.INSTANCE;
            }
            onError.h(error);
        }
    }

    @Override
    public void b(hb.a_2<ResTranscriptInfo> call, Throwable t) {
        l0_2.h(call, "call");
        l0_2.h(t, "t");
        Log.i("TranscriptDataManager", l0_2.n("fetchTranscriptInfo onFailure ", t));
        f_2 logger = x5.a_2.h(j8.a_2.a);
        ASRAccountManager aSRAccountManager = ASRAccountManager.INSTANCE;
        String accountToken = aSRAccountManager.getAccountToken();
        l0_2.f(accountToken);
        logger.a("[null ownerName][null sentences] fetchTranscriptInfo authToken Bearer [redacted]");
        x5.a_2.h(j8.a_2.a).a(l0_2.n("[null ownerName][null sentences] fetchTranscriptInfo onFailure ", t));
        TranscriptDataManager.infoRequestIds.remove(this.transcriptId);
        // A transport failure always reports Unknown, whatever the throwable was.
        this.onError.h(ASRAPIError.Unknown.INSTANCE);
    }
}
