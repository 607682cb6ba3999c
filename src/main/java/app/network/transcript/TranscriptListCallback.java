/*
 * Retrofit callback for a transcript-list request tied to one transcript id. On success it stores
 * every returned transcript through TranscriptDataManager. On both success and failure it writes
 * lines to the Crashlytics log, invokes the caller's callback, and then removes the id from
 * transcriptRequestIds. Because removal comes after the callback, the id is still present while
 * the callback runs.
 */
package app.network.transcript;

import android.util.Log;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.models.ResTranscriptList;
import tw.welvivel.Yating.Transcriber.models.Transcript;

public final class TranscriptListCallback implements Callback<ResTranscriptList> {

    public final Function0<Unit> callback;
    public final String transcriptId;

    @Override
    public void onResponse(Call<ResTranscriptList> call, Response<ResTranscriptList> response) {
        Log.i("TranscriptDataManager", "ensureTranscriptExist onResponse " + response);
        FirebaseCrashlytics crashLog = FirebaseCrashlytics.getInstance();
        String token = ASRAccountManager.INSTANCE.getAccountToken();
        // With no account token (signed out meanwhile) the token line is left out of the log; the
        // callback still runs and the id is removed.
        // The token value is kept out of the crash log.
        if (token != null)
            crashLog.log("[null ownerName] ensureTranscriptExist authToken " + "Bearer ***");
        FirebaseCrashlytics.getInstance().log("[null ownerName] ensureTranscriptExist onResponse " + response.raw());
        // The body is logged through its toString and may be null.
        FirebaseCrashlytics.getInstance().log("[null ownerName] ensureTranscriptExist onResponse body " + response.body());
        // A failed status, a null body or a null list stores nothing but still reaches the
        // callback.
        if (response.isSuccessful()) {
            ResTranscriptList body = response.body();
            if (body != null) {
                Iterable<Transcript> transcripts = body.getTranscripts();
                if (transcripts != null) {
                    for (Transcript transcript : transcripts) {
                        // Transcripts are stored one by one in list order before the callback
                        // runs, so the callback sees all of them.
                        TranscriptDataManager.INSTANCE.storeTranscript(transcript);
                    }
                }
            }
        }

        this.callback.invoke();
        TranscriptDataManager.transcriptRequestIds.remove(this.transcriptId);
    }

    @Override
    public void onFailure(Call<ResTranscriptList> call, Throwable t) {
        Log.i("TranscriptDataManager", "ensureTranscriptExist onFailure " + t);
        FirebaseCrashlytics crashLog = FirebaseCrashlytics.getInstance();
        String token = ASRAccountManager.INSTANCE.getAccountToken();
        // The token value is kept out of the crash log.
        if (token != null)
            crashLog.log("[null ownerName] ensureTranscriptExist authToken " + "Bearer ***");
        FirebaseCrashlytics.getInstance().log("[null ownerName] ensureTranscriptExist onFailure " + t);
        // Failure ends the same way as a response, so the caller is notified and the id cleared on
        // either outcome.
        this.callback.invoke();
        TranscriptDataManager.transcriptRequestIds.remove(this.transcriptId);
    }


    public TranscriptListCallback(Function0<Unit> callback, String transcriptId) {
        super();
        this.callback = callback;
        this.transcriptId = transcriptId;
    }
}
