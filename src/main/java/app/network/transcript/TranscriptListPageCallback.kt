/*
 * Handles the reply to a transcript-list page request. On success it stores each returned
 * transcript through TranscriptDataManager and appends its id to the shared id list, then sets the
 * flag by comparing the server total with the ids collected. Both success and failure publish the
 * flag and list for the list type, clear the pending flag, and run any reload queued while the
 * request was in flight.
 */
package app.network.transcript

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import retrofit2.Call
import retrofit2.Callback
import kotlin.jvm.internal.Ref
import retrofit2.Response
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager
import tw.welvivel.Yating.Transcriber.models.ResTranscriptList
import tw.welvivel.Yating.Transcriber.types.ListType

/**
 * 取得轉錄列表的回呼
 */
class TranscriptListPageCallback(
    private val refreshFlag: Ref.BooleanRef,
    private val resultList: Ref.ObjectRef<MutableList<String>>,
    private val listType: ListType
) : Callback<ResTranscriptList?> {
    override fun onResponse(
        call: Call<ResTranscriptList?>,
        response: Response<ResTranscriptList?>
    ) {
        Log.i("TranscriptDataManager", "getVoiceList onResponse $response")
        val logger = FirebaseCrashlytics.getInstance()
        // The non-null assertion throws if no account token is set, and then nothing below runs.
        ASRAccountManager.accountToken!!
        // 權杖內容不寫入紀錄
        logger.log("[null ownerName] getVoiceList authToken Bearer ***")
        FirebaseCrashlytics.getInstance().log("[null ownerName] getVoiceList onResponse ${response.raw()}")
        FirebaseCrashlytics.getInstance().log("[null ownerName] getVoiceList onResponse body ${response.body()}")
        if (response.isSuccessful) {
            val transcripts = response.body()?.transcripts
            if (transcripts != null) {
                // Ids are appended rather than replacing the list, so ids already in the ref are
                // kept; a null transcripts field adds nothing.
                resultList.element.addAll(transcripts.map { transcript ->
                    TranscriptDataManager.storeTranscript(transcript)
                    transcript.id
                })
            }
            val body = response.body()
            // True only when the total equals the ids held, e.g. 20 ids already held plus 20 new
            // ones against a total of 40.
            refreshFlag.element =
                body != null && body.totalCount == resultList.element.size
        }
        TranscriptDataManager.putListData(listType, TranscriptDataManager.ListData(refreshFlag.element, resultList.element))
        TranscriptDataManager.refreshNonFinished()
        TranscriptDataManager.pendingFlag = false
        // Clearing the field before invoking the reload means a reload queued by that call itself
        // is kept.
        TranscriptDataManager.queuedReload?.let { TranscriptDataManager.queuedReload = null; it() }
    }

    override fun onFailure(call: Call<ResTranscriptList?>, t: Throwable) {
        Log.i("TranscriptDataManager", "getVoiceList onFailure $t")
        val logger = FirebaseCrashlytics.getInstance()
        ASRAccountManager.accountToken!!
        // 權杖內容不寫入紀錄
        logger.log("[null ownerName] getVoiceList authToken Bearer ***")
        FirebaseCrashlytics.getInstance().log("[null ownerName] getVoiceList onFailure $t")
        // Publishes the flag and list unchanged; unlike onResponse, this path does not call
        // refreshNonFinished.
        TranscriptDataManager.putListData(listType, TranscriptDataManager.ListData(refreshFlag.element, resultList.element))
        TranscriptDataManager.pendingFlag = false
        TranscriptDataManager.queuedReload?.let { TranscriptDataManager.queuedReload = null; it() }
    }
}
