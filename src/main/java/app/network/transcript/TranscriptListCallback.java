package app.network.transcript;

import android.util.Log;

import java.util.Objects;

import retrofit2.o_2;

import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.models.ResTranscriptList;
import tw.welvivel.Yating.Transcriber.models.Transcript;

/**
 * Stores the transcripts returned for one id, then runs the callback and removes the id from
 * transcriptRequestIds.
 */
public final class TranscriptListCallback implements hb.b_2<ResTranscriptList> {

    public final s9.a_2<k9.e_2> callback;
    public final String transcriptId;

    @Override
    public void a(hb.a_2<ResTranscriptList> call, o_2<ResTranscriptList> response) {
        Log.i("TranscriptDataManager", "ensureTranscriptExist onResponse " + response);
        j8.a_2 firebase = j8.a_2.a;
        h7.f_2 crashLog = x5.a_2.h(firebase);
        String token = ASRAccountManager.INSTANCE.getAccountToken();
        // With no account token this throws before logging, so the callback never runs and the id
        // stays listed.
        Objects.requireNonNull(token);
        // The token value is kept out of the crash log.
        crashLog.a("[null ownerName] ensureTranscriptExist authToken " + "Bearer ***");
        x5.a_2.h(firebase).a("[null ownerName] ensureTranscriptExist onResponse " + response.a);
        x5.a_2.h(firebase).a("[null ownerName] ensureTranscriptExist onResponse body " + response.b);
        // Only a successful response with a non-null body and a non-null list stores anything.
        if (response.a()) {
            ResTranscriptList body = response.b;
            if (body != null) {
                Iterable<Transcript> transcripts = body.getTranscripts();
                if (transcripts != null) {
                    for (Transcript transcript : transcripts) {
                        TranscriptDataManager.storeTranscript(TranscriptDataManager.instance, transcript);
                    }
                }
            }
        }

        // The callback and the id removal run on success and on failure alike.
        this.callback.a();
        TranscriptDataManager.transcriptRequestIds.remove(this.transcriptId);
    }

    @Override
    public void b(hb.a_2<ResTranscriptList> call, Throwable t) {
        Log.i("TranscriptDataManager", "ensureTranscriptExist onFailure " + t);
        j8.a_2 firebase = j8.a_2.a;
        h7.f_2 crashLog = x5.a_2.h(firebase);
        String token = ASRAccountManager.INSTANCE.getAccountToken();
        Objects.requireNonNull(token);
        // The token value is kept out of the crash log.
        crashLog.a("[null ownerName] ensureTranscriptExist authToken " + "Bearer ***");
        x5.a_2.h(firebase).a("[null ownerName] ensureTranscriptExist onFailure " + t);
        this.callback.a();
        TranscriptDataManager.transcriptRequestIds.remove(this.transcriptId);
    }


    public TranscriptListCallback(s9.a_2<k9.e_2> callback, String transcriptId) {
        super();
        this.callback = callback;
        this.transcriptId = transcriptId;
    }
}
