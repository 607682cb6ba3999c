/*
 * Handles the reply to one transcript-info request. Both outcomes log to Logcat and Crashlytics,
 * then remove the id from TranscriptDataManager.infoRequestIds. A successful reply that carries
 * info is merged into the map inside TranscriptDataManager.mutableTranscripts, adding an entry
 * when none exists, and the LiveData is set again so observers see the change. Any other outcome
 * hands an ASRAPIError to onError, if one was given.
 */
package tw.welvivel.Yating.Transcriber.manager;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;

import java.util.Map;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;

import kotlin.jvm.functions.Function1;

import tw.welvivel.Yating.Transcriber.models.ResTranscriptInfo;
import tw.welvivel.Yating.Transcriber.models.Transcript;
import tw.welvivel.Yating.Transcriber.models.TranscriptInfo;
import tw.welvivel.Yating.Transcriber.models.TranscriptMeta;
import tw.welvivel.Yating.Transcriber.types.ASRAPIError;

public final class TranscriptInfoCallback implements Callback<ResTranscriptInfo> {
    /**
     * Used only to clear infoRequestIds; the map entry is keyed by the id inside the returned
     * info, not by this value.
     */
    public final String transcriptId;
    public final Function1<ASRAPIError, Unit> onError;

    @SuppressWarnings("unchecked")
    public TranscriptInfoCallback(String transcriptId, Function1<? super ASRAPIError, Unit> onError) {
        this.transcriptId = transcriptId;
        // Narrows the wildcard with an unchecked cast; this class only ever passes ASRAPIError
        // values to it, and it may be null.
        this.onError = (Function1<ASRAPIError, Unit>) onError;
    }

    @Override
    public void onResponse(Call<ResTranscriptInfo> call, Response<ResTranscriptInfo> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        Log.i("TranscriptDataManager", Intrinsics.stringPlus("fetchTranscriptInfo onResponse ", response));
        FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();
        String accountToken = ASRAccountManager.INSTANCE.getAccountToken();
        // Signed out meanwhile: the token line is left out, and the id is still removed below.
        if (accountToken != null)
            logger.log("[null ownerName][null sentences] fetchTranscriptInfo authToken Bearer [redacted]");
        FirebaseCrashlytics.getInstance().log(Intrinsics.stringPlus("[null ownerName][null sentences] fetchTranscriptInfo onResponse ", response.raw()));
        FirebaseCrashlytics.getInstance().log(Intrinsics.stringPlus("[null ownerName][null sentences] fetchTranscriptInfo onResponse body ", response.body()));
        // Cleared before the outcome is examined, so the id is released whether the reply succeeds
        // or fails.
        TranscriptDataManager.infoRequestIds.remove(this.transcriptId);
        ResTranscriptInfo body = response.body();
        ASRAPIError error = null;
        // Null when the body is missing, because Retrofit leaves body() null on non-2xx replies,
        // or when the JSON has no info.
        TranscriptInfo info = (body == null ? null : body.getInfo());
        if (response.isSuccessful() && info != null) {
            MutableLiveData mutableLiveData = TranscriptDataManager.mutableTranscripts;
            Object value = mutableLiveData.getValue();
            Intrinsics.checkNotNull(value);
            Map transcriptMap = (Map<String, Transcript>)value;
            String id = info.getId();
            Object transcript = transcriptMap.get(id);
            // No cached entry yet: build a Transcript from info's fields, with null in three slots
            // and -1L in the last, and insert it under info's id.
            if (transcript == null) {
                Intrinsics.checkNotNullParameter(info, "info");
                transcript = new Transcript(info.getId(), info.getState(), info.isOwner(), info.getOwnerId(), info.getOwner(), null, null, null, new TranscriptMeta(info.getDuration(), info.getName()), info.getTags(), info.getCreateDate(), -1L);
                transcriptMap.put(id, transcript);
            }
            ((Transcript)transcript).setInfo(info);
            // The map was changed in place, so setting the same object again is what notifies
            // observers; LiveData.setValue must run on the main thread.
            mutableLiveData.setValue(mutableLiveData.getValue());
        } else {
            if (body != null) {
                error = body.getErrorCode();
            }
            // For example, an error body with a code yields that code, while a 500 with no parsed
            // body, or a 2xx reply with neither info nor a code, falls back to Unknown.
            if (error == null) {
                error = ASRAPIError.Unknown.INSTANCE;
            }
            if (onError != null) onError.invoke(error);
        }
    }

    /**
     * Called when there is no server reply at all: after the same logging and id removal, onError
     * receives Unknown.
     */
    @Override
    public void onFailure(Call<ResTranscriptInfo> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Log.i("TranscriptDataManager", Intrinsics.stringPlus("fetchTranscriptInfo onFailure ", t));
        FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();
        String accountToken = ASRAccountManager.INSTANCE.getAccountToken();
        if (accountToken != null)
            logger.log("[null ownerName][null sentences] fetchTranscriptInfo authToken Bearer [redacted]");
        FirebaseCrashlytics.getInstance().log(Intrinsics.stringPlus("[null ownerName][null sentences] fetchTranscriptInfo onFailure ", t));
        TranscriptDataManager.infoRequestIds.remove(this.transcriptId);
        if (this.onError != null) this.onError.invoke(ASRAPIError.Unknown.INSTANCE);
    }
}
