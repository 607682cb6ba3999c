/*
 * Keeps the app's transcripts in LiveData: a map from id to Transcript and a map from ListType to
 * ordered id lists. Writers change a map in place and assign it back to notify observers, which
 * uses setValue and so needs the main thread. fetchTranscriptInfo fetches an unknown transcript
 * before its info. refreshNonFinished and updateProgressTranscripts start a poll that
 * TranscriptListCallback keeps rescheduling on handler, and background and foreground events stop
 * and restart it.
 */
package tw.welvivel.Yating.Transcriber.manager

import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import org.greenrobot.eventbus.EventBus

import app.network.transcript.TranscriptListCallback as TranscriptFetchCallback

import api.ApiClient

import app.transcriber.api.AuthHeaderBuilder
import org.greenrobot.eventbus.Subscribe

import tw.welvivel.Yating.Transcriber.App
import tw.welvivel.Yating.Transcriber.models.BodyFilter
import tw.welvivel.Yating.Transcriber.models.BodyFilterId
import tw.welvivel.Yating.Transcriber.models.BodyId
import tw.welvivel.Yating.Transcriber.models.Transcript
import tw.welvivel.Yating.Transcriber.models.TranscriptState
import tw.welvivel.Yating.Transcriber.models.events.AppStatusChangeEvent
import tw.welvivel.Yating.Transcriber.types.ASRAPIError
import tw.welvivel.Yating.Transcriber.types.ListType

object TranscriptDataManager {
    private val mutableLists = MutableLiveData<MutableMap<ListType, ListData>>()
    val lists: LiveData<MutableMap<ListType, ListData>> = mutableLists

    @JvmField val mutableTranscripts = MutableLiveData<MutableMap<String, Transcript>>()
    val transcripts: LiveData<MutableMap<String, Transcript>> = mutableTranscripts

    var handler = Handler(Looper.getMainLooper())
    var nonFinishedIds = listOf<String>()

    var pendingFlag = false
    // A RELOAD asked for while another load was pending; the list callback runs it once that ends.
    var queuedReload: (() -> Unit)? = null

    /**
     * This set and transcriptRequestIds hold ids whose request was already sent; an id is added
     * before its request is enqueued, so later calls for it send nothing while it stays in the
     * set.
     */
    @JvmField val infoRequestIds = mutableSetOf<String>()
    @JvmField val transcriptRequestIds = mutableSetOf<String>()

    var retryCount = 0

    /**
     * Set when the app goes to the background, it makes the next refreshNonFinished poll even when
     * no new unfinished ids appeared.
     */
    var needsRefresh = false

    /**
     * Runs on first use of the object: it subscribes to EventBus and fills both maps, which every
     * value!! read relies on.
     */
    init {
        EventBus.getDefault().register(this)
        mutableLists.value = mutableMapOf()
        mutableTranscripts.value = mutableMapOf()
    }

    enum class LoadType {
        RELOAD,
        LOAD_MORE,
        UPDATE_CURRENT,
    }

    data class ListData(
        var isAllLoaded: Boolean = false,
        val content: MutableList<String> = mutableListOf(),
    )

    /**
     * A stored transcript replaces any earlier one with its id, except that a null info keeps the
     * earlier info.
     */
    fun storeTranscript(transcript: Transcript) {
        // use local transcript info when the API returns null
        transcript.info = transcript.info ?: mutableTranscripts.value!![transcript.id]?.info

        val map = mutableTranscripts.value!!
        map[transcript.id] = transcript
        mutableTranscripts.value = mutableTranscripts.value
    }

    /**
     * For APP_LINK the id is removed from the first list containing it, by recursing with that
     * list's key; if no list contains it, nothing changes. For other types a missing list is
     * created empty with isAllLoaded true and stored.
     */
    fun removeFromList(listType: ListType, id: String) {
        if (listType == ListType.APP_LINK) {
            mutableLists.value!!.entries.firstOrNull {
                it.value.content.contains(id)
            }?.let {
                removeFromList(it.key, id)
            }
            return
        }

        val map = mutableLists.value!!
        val listData = map[listType] ?: ListData(true)

        listData.content.remove(id)

        putListData(listType, listData)
    }

    fun fetchTranscriptInfo(id: String, callback: ((ASRAPIError) -> Unit)?) {
        val doFetchInfo: () -> Unit = {
            // A user signed out while the transcript was fetched has no token to ask with.
            if (!infoRequestIds.contains(id) && ASRAccountManager.accountToken != null) {
                infoRequestIds.add(id)
                ApiClient.transcriptApi.getTranscriptInfo(
                    "Bearer ${ASRAccountManager.accountToken!!}", BodyId(id)
                ).enqueue(TranscriptInfoCallback(id, callback))
            }
        }

        // Three cases: unknown and not yet requested, the transcript is fetched and doFetchInfo
        // runs from its callback; already stored, the info is fetched at once; requested but not
        // stored yet, nothing is sent.
        if (!transcriptRequestIds.contains(id) && !transcripts.value!!.containsKey(id)) {
            transcriptRequestIds.add(id)
            ApiClient.transcriptApi.listFiltered(
                AuthHeaderBuilder.buildBearerHeader(ASRAccountManager, "Bearer "), BodyFilter(BodyFilterId(listOf(id)))
            ).enqueue(TranscriptFetchCallback(doFetchInfo, id))
        } else if (transcripts.value!!.containsKey(id)) {
            doFetchInfo()
        }
    }

    /**
     * Every id in the list must be in transcripts, since getValue throws for a missing key; an
     * absent list gives an empty result.
     */
    fun getTranscriptsByType(type: ListType): List<Transcript> {
        val map = mutableLists.value!!
        val listData = map[type] ?: return emptyList()

        return listData.content.map {
            transcripts.value!!.getValue(it)
        }
    }

    /**
     * Unfinished means waiting, processing or recording, or a speaker or summary progress under
     * 100. A null or unparsable progress counts as 100: "42.5" is unfinished, "abc" is finished.
     */
    fun refreshNonFinished() {
        val ids = transcripts.value!!
            .filterValues {
                it.state == TranscriptState.WAITING
                        || it.state == TranscriptState.PROCESSING
                        || it.state == TranscriptState.RECORDING
                        || (it.speakerProgress?.toDoubleOrNull() ?: 100.0) < 100.0
                        || (it.summaryProgress?.toDoubleOrNull() ?: 100.0) < 100.0
            }
            .map { it.value.id }

        // While ids stay non-empty the callback's 10 s reschedule keeps polling, so a poll starts
        // here only when the list goes from empty to non-empty or a refresh was flagged.
        val shouldRefreshList = if (nonFinishedIds.isEmpty() && ids.isNotEmpty()) true else false
        nonFinishedIds = ids

        if (shouldRefreshList || needsRefresh) {
            needsRefresh = false
            updateProgressTranscripts()
        }
    }

    fun updateProgressTranscripts() {
        Log.d("TranscriptDataManager", "updateProgressTranscripts nonFinishedIds is Empty=${nonFinishedIds.isEmpty()}")
        if (nonFinishedIds.isNotEmpty()) {
            ApiClient.transcriptApi.listFiltered(
                AuthHeaderBuilder.buildBearerHeader(ASRAccountManager, "Bearer "), BodyFilter(BodyFilterId(nonFinishedIds))
            ).enqueue(TranscriptListCallback())
        }
    }

    fun getTranscript(id: String): Transcript? {
        return transcripts.value!![id]
    }

    fun putListData(listType: ListType, listData: ListData) {
        val map = mutableLists.value!!
        map[listType] = listData
        mutableLists.value = mutableLists.value
    }

    @Subscribe
    fun onAppStatusChangeEvent(event: AppStatusChangeEvent) {
        // in the background the polling handler is cleared, back in the foreground the progress is refreshed
        when (event.status) {
            // Removing all handler callbacks stops both the 10 s poll and any pending retry;
            // needsRefresh lets the foreground refresh restart polling.
            App.Status.BACKGROUND -> {
                needsRefresh = true
                handler.removeCallbacksAndMessages(null)
            }
            App.Status.FOREGROUND -> {
                refreshNonFinished()
            }
        }
    }
}
