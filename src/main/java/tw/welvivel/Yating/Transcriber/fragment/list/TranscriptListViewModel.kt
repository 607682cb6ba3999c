/*
 * Keeps the rows for one transcript list type and drives paging and per-transcript actions against
 * the transcript API, with TranscriptDataManager as the shared store between them. loadTranscripts
 * gates on the store's pendingFlag, works out the page limit and offset from what the store
 * already holds, and hands mutable boxes for the list and its all-loaded state to
 * TranscriptListPageCallback. performAction sends restore, delete or cancel requests; on a
 * successful body it removes one id or empties the stored list, and it logs an Amplitude event
 * whatever the result. Rows reach observers of listItems only when refreshItems rebuilds them from
 * the store.
 */
package tw.welvivel.Yating.Transcriber.fragment.list

import android.util.Log

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.transcriber.api.AuthHeaderBuilder
import app.network.transcript.TranscriptListPageCallback
import com.amplitude.api.Amplitude
import retrofit2.Callback
import retrofit2.Call
import api.ApiClient

import kotlin.jvm.internal.Ref

import retrofit2.Response

import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager
import tw.welvivel.Yating.Transcriber.models.BodyAll
import tw.welvivel.Yating.Transcriber.models.BodyId
import tw.welvivel.Yating.Transcriber.models.BodyIds
import tw.welvivel.Yating.Transcriber.models.BodyQuerySetting
import tw.welvivel.Yating.Transcriber.models.ResBasic
import tw.welvivel.Yating.Transcriber.models.Transcript
import tw.welvivel.Yating.Transcriber.types.ListType
import tw.welvivel.Yating.Transcriber.types.TrackingEvent

class TranscriptListViewModel(val listType: ListType) : ViewModel() {

    companion object {

        private const val TAG = "TranscriptListViewModel"

        /**
         * Stores an empty list marked as fully loaded for this model's type, so LOAD_MORE then
         * returns early and refreshItems adds no LoadMoreItem row.
         */
        fun resetList(model: TranscriptListViewModel) {
            TranscriptDataManager.putListData(
                model.listType,
                TranscriptDataManager.ListData(isAllLoaded = true, content = ArrayList())
            )
        }


        /**
         * Works through the model only to reach its listType; the shared store does the removal.
         */
        fun removeFromList(model: TranscriptListViewModel, id: String) {
            TranscriptDataManager.removeFromList(model.listType, id)
        }

        // Sends the tracking event to Amplitude
        private fun logEvent(event: TrackingEvent) {
            Amplitude.getInstance().logEvent(event.eventType, event.properties)
        }
    }


    /**
     * Each constant is one shared instance, so withId overwrites transcriptId for every holder of
     * that constant. performAction therefore reads the id once, when the call is enqueued, and its
     * callbacks use that copy.
     */
    enum class ActionType(var transcriptId: String = "") {
        RESTORE,
        RESTORE_ALL,
        DELETE,
        DELETE_PERMANENTLY,
        DELETE_ALL_PERMANENTLY,
        CANCEL;

        /**
         * Returns the same constant so it can be passed straight to performAction, for example
         * performAction(ActionType.DELETE.withId(id)).
         */
        fun withId(id: String): ActionType {
            transcriptId = id
            return this
        }
    }


    /**
     * Row kinds for the list: an optional description header, one row per transcript, then a
     * load-more marker and an end marker.
     */
    sealed class ListItem {
        /**
         * Holds a string resource id, not text, so the view resolves it.
         */
        data class DescriptionItem(@StringRes val textResId: Int) : ListItem() {
            override fun toString(): String = "Description(textResId=$textResId)"
        }
        data class TranscriptItem(val transcript: Transcript) : ListItem() {
            override fun toString(): String = "Transcript(transcript=$transcript)"
        }
        /**
         * Only added while the stored list for this type is not known to be fully loaded.
         */
        object LoadMoreItem : ListItem()
        /**
         * Always the last row that refreshItems produces.
         */
        object EndOfListItem : ListItem()
    }

    /**
     * Holds only transcript rows, without description or marker rows, so itemCount and isListEmpty
     * count transcripts alone.
     */
    private val items =
        TranscriptDataManager.getTranscriptsByType(listType)
            .map { ListItem.TranscriptItem(it) }
            .toMutableList()
    /**
     * Written only by refreshItems; outside code sees it as the read-only listItems.
     */
    private val mutableItems = MutableLiveData<List<ListItem>>()
    val listItems: LiveData<List<ListItem>> = mutableItems

    /**
     * Properties and init blocks run in source order, so items and mutableItems already exist when
     * this first refreshItems runs.
     */
    init {
        refreshItems()
    }


    /**
     * Requests one page for this list type; the response is handled by TranscriptListPageCallback,
     * not here. It needs TranscriptDataManager.lists to hold a value and the account token to be
     * non-null, or the !! operators throw.
     */
    fun loadTranscripts(loadType: TranscriptDataManager.LoadType) {
        // Every scroll near the end asks for more: once all is loaded, the next page would only repeat ids already held.
        if (loadType == TranscriptDataManager.LoadType.LOAD_MORE && TranscriptDataManager.lists.value!![listType]?.isAllLoaded == true) return
        // While this flag is true, every call returns here, so at most one load runs at a time;
        // only the latest RELOAD is kept, as a single queued lambda.
        if (TranscriptDataManager.pendingFlag) {
            // A RELOAD (as after an upload) waits for the pending load instead of being lost.
            if (loadType == TranscriptDataManager.LoadType.RELOAD) TranscriptDataManager.queuedReload = { loadTranscripts(loadType) }
            return
        }

        // Set before any request is built, so a second call made before this one returns is turned
        // away.
        TranscriptDataManager.pendingFlag = true

        val fetchType = listType
        // With no stored entry for this type, paging starts from an empty list that is not yet
        // fully loaded; this default is not put into the store here.
        val listData = TranscriptDataManager.lists.value!![fetchType]
            ?: TranscriptDataManager.ListData(isAllLoaded = false, content = ArrayList())

        // Start loading
        val isAllLoaded = Ref.BooleanRef()
        // The boxes let the callback receive the values chosen below, including the RELOAD reset.
        isAllLoaded.element = listData.isAllLoaded
        // Starts as the stored content list itself, so unless a RELOAD swaps it the callback gets
        // the store's own list.
        val destList = Ref.ObjectRef<MutableList<String>>()
        destList.element = listData.content
        // UPDATE_CURRENT fetches at least as many as are already loaded, so nothing drops off the
        // end. With 23 loaded it asks for 23, and with 4 loaded it asks for 10.
        val limit = when (loadType) {
            TranscriptDataManager.LoadType.UPDATE_CURRENT ->
                Math.max(destList.element.size, 10)
            else -> 10
        }
        // LOAD_MORE continues after what is held. With 20 loaded it requests start = 20, max = 10.
        val offset = when (loadType) {
            TranscriptDataManager.LoadType.LOAD_MORE -> destList.element.size
            else -> 0
        }
        // If the reload was triggered by refreshing the list:
        if (loadType == TranscriptDataManager.LoadType.RELOAD) {
            // A new empty list replaces the boxed reference and the stored content is left as it
            // is. Limit and offset were already worked out above, so the reset does not change
            // them.
            destList.element = ArrayList()
            isAllLoaded.element = false
        }

        // The request names fetchType, the type captured when the load started, and passes the
        // same type to the callback.
        ApiClient.transcriptApi.listByType(
            "Bearer " + ASRAccountManager.accountToken!!,
            fetchType.apiPath,
            BodyQuerySetting(limit, offset)
        ).enqueue(TranscriptListPageCallback(isAllLoaded, destList, fetchType))
    }


    /**
     * The id is read from the shared constant once, at entry; each request is enqueued within this
     * call, and its callbacks use the local copy.
     */
    fun performAction(type: ActionType) {
        val transcriptId = type.transcriptId
        when (type) {
            ActionType.RESTORE -> {
                // Uses type.transcriptId, which has the same value as the local copy because both
                // are read before anything returns.
                ApiClient.transcriptApi.restoreByIds(
                    "Bearer " + ASRAccountManager.accountToken!!,
                    BodyIds(listOf(type.transcriptId))
                ).enqueue(object : Callback<ResBasic> {
                    override fun onResponse(call: Call<ResBasic>, response: Response<ResBasic>) {
                        Log.i(TAG, "restoreTranscripts onResponse " + response)
                        // Success needs both an HTTP success code and success == true in the body;
                        // a missing body counts as a failure, and the store is left unchanged.
                        if (response.isSuccessful && response.body()?.success == true) {
                            logEvent(TrackingEvent.TranscriptOperation.Restore(TrackingEvent.Result.Success()))
                            removeFromList(this@TranscriptListViewModel, transcriptId)
                        } else {
                            logEvent(TrackingEvent.TranscriptOperation.Restore(TrackingEvent.Result.Failed(TrackingEvent.describeResponse(response))))
                        }
                    }

                    override fun onFailure(call: Call<ResBasic>, t: Throwable) {
                        Log.i(TAG, "restoreTranscripts onFailure " + t)
                        logEvent(TrackingEvent.TranscriptOperation.Restore(TrackingEvent.Result.Failed(t.toString())))
                    }
                })
            }
            // Clears the whole list only after the server confirms, so a failed request leaves the
            // local rows as they were.
            ActionType.RESTORE_ALL -> {
                ApiClient.transcriptApi.restoreAll(
                    AuthHeaderBuilder.buildBearerHeader(ASRAccountManager, "Bearer "),
                    BodyAll(true)
                ).enqueue(object : Callback<ResBasic> {
                    override fun onResponse(call: Call<ResBasic>, response: Response<ResBasic>) {
                        Log.i(TAG, "restoreAllTranscripts onResponse " + response)
                        if (response.isSuccessful && response.body()?.success == true) {
                            // itemCount is read when the response arrives, so the logged count is
                            // the number of transcript rows at the last refreshItems.
                            logEvent(TrackingEvent.TranscriptOperation.RestoreAll(TrackingEvent.Result.Success(), this@TranscriptListViewModel.itemCount()))
                            resetList(this@TranscriptListViewModel)
                        } else {
                            logEvent(TrackingEvent.TranscriptOperation.RestoreAll(TrackingEvent.Result.Failed(TrackingEvent.describeResponse(response)), this@TranscriptListViewModel.itemCount()))
                        }
                    }

                    override fun onFailure(call: Call<ResBasic>, t: Throwable) {
                        Log.i(TAG, "restoreAllTranscripts onFailure " + t)
                        logEvent(TrackingEvent.TranscriptOperation.RestoreAll(TrackingEvent.Result.Failed(t.toString()), this@TranscriptListViewModel.itemCount()))
                    }
                })
            }
            // Same success rule as RESTORE; only the confirmed id is removed from the store.
            ActionType.DELETE -> {
                ApiClient.transcriptApi.deleteById(
                        AuthHeaderBuilder.buildBearerHeader(ASRAccountManager, "Bearer "), BodyId(id = type.transcriptId)
                ).enqueue(object : Callback<ResBasic> {
                    override fun onResponse(call: Call<ResBasic>, response: Response<ResBasic>) {
                        Log.i(TAG, "deleteTranscript onResponse " + response)
                        if (response.isSuccessful && response.body()?.success == true) {
                            logEvent(TrackingEvent.TranscriptOperation.Delete(TrackingEvent.Result.Success(), TrackingEvent.Page.TRANSCRIPT_LIST_ALL))
                            removeFromList(this@TranscriptListViewModel, transcriptId)
                        } else {
                            logEvent(TrackingEvent.TranscriptOperation.Delete(TrackingEvent.Result.Failed(TrackingEvent.describeResponse(response)), TrackingEvent.Page.TRANSCRIPT_LIST_ALL))
                        }
                    }

                    override fun onFailure(call: Call<ResBasic>, t: Throwable) {
                        Log.i(TAG, "deleteTranscript onFailure " + t)
                        logEvent(TrackingEvent.TranscriptOperation.Delete(TrackingEvent.Result.Failed(t.toString()), TrackingEvent.Page.TRANSCRIPT_LIST_ALL))
                    }
                })
            }
            // Sends a one-element id list, so only the single chosen transcript is affected.
            ActionType.DELETE_PERMANENTLY -> {
                ApiClient.transcriptApi.deleteForeverByIds(
                    "Bearer " + ASRAccountManager.accountToken!!,
                    BodyIds(listOf(type.transcriptId))
                ).enqueue(object : Callback<ResBasic> {
                    override fun onResponse(call: Call<ResBasic>, response: Response<ResBasic>) {
                        Log.i(TAG, "deleteTranscriptsPermanently onResponse " + response)
                        if (response.isSuccessful && response.body()?.success == true) {
                            logEvent(TrackingEvent.TranscriptOperation.DeletePermanently(TrackingEvent.Result.Success()))
                            removeFromList(this@TranscriptListViewModel, transcriptId)
                        } else {
                            logEvent(TrackingEvent.TranscriptOperation.DeletePermanently(TrackingEvent.Result.Failed(TrackingEvent.describeResponse(response))))
                        }
                    }

                    override fun onFailure(call: Call<ResBasic>, t: Throwable) {
                        Log.i(TAG, "deleteTranscriptsPermanently onFailure " + t)
                        logEvent(TrackingEvent.TranscriptOperation.DeletePermanently(TrackingEvent.Result.Failed(t.toString())))
                    }
                })
            }
            // On success the stored list becomes empty and marked fully loaded, as with
            // RESTORE_ALL.
            ActionType.DELETE_ALL_PERMANENTLY -> {
                ApiClient.transcriptApi.deleteForeverAll(
                    AuthHeaderBuilder.buildBearerHeader(ASRAccountManager, "Bearer "),
                    BodyAll(true)
                ).enqueue(object : Callback<ResBasic> {
                    override fun onResponse(call: Call<ResBasic>, response: Response<ResBasic>) {
                        Log.i(TAG, "deleteAllTranscriptsPermanently onResponse " + response)
                        if (response.isSuccessful && response.body()?.success == true) {
                            logEvent(TrackingEvent.TranscriptOperation.DeleteAllPermanently(TrackingEvent.Result.Success(), this@TranscriptListViewModel.itemCount()))
                            resetList(this@TranscriptListViewModel)
                        } else {
                            logEvent(TrackingEvent.TranscriptOperation.DeleteAllPermanently(TrackingEvent.Result.Failed(TrackingEvent.describeResponse(response)), this@TranscriptListViewModel.itemCount()))
                        }
                    }

                    override fun onFailure(call: Call<ResBasic>, t: Throwable) {
                        Log.i(TAG, "deleteAllTranscriptsPermanently onFailure " + t)
                        logEvent(TrackingEvent.TranscriptOperation.DeleteAllPermanently(TrackingEvent.Result.Failed(t.toString()), this@TranscriptListViewModel.itemCount()))
                    }
                })
            }
            // Passes this model so the callback can remove the id from the right list type.
            ActionType.CANCEL -> {
                ApiClient.transcriptApi.cancelTranscript(
                    "Bearer " + ASRAccountManager.accountToken!!,
                    BodyId(id = type.transcriptId)
                ).enqueue(CancelTranscriptCallback(type, this))
            }
        }
    }

    /**
     * Rebuilds rows from the store and publishes them. A TRASH list that holds 0 transcripts and
     * is not fully loaded gives [Description(trash_empty), LoadMore, EndOfList]. Any other type
     * with 3 transcripts, fully loaded, gives [T, T, T, EndOfList].
     */
    fun refreshItems() {
        items.clear()
        items.addAll(TranscriptDataManager.getTranscriptsByType(listType).map { ListItem.TranscriptItem(it) })
        // Only TRASH gets a header row, and its text depends on whether any transcripts are held.
        val rows = when (listType) {
            ListType.TRASH ->
                if (items.isEmpty())
                    listOf(ListItem.DescriptionItem(R.string.list_description_trash_empty))
                else
                    listOf(ListItem.DescriptionItem(R.string.list_description_trash)) + items
            else -> items
        }.toMutableList()
        // A null result, where the store has no entry for this type, also adds the load-more row.
        if (TranscriptDataManager.lists.value!![listType]?.isAllLoaded != true) {
            rows += ListItem.LoadMoreItem
        }
        rows += ListItem.EndOfListItem
        mutableItems.value = rows
    }

    /**
     * Counts transcripts only, as of the last refreshItems, not rows in listItems.
     */
    fun itemCount(): Int {
        return items.size
    }

    fun isListEmpty(): Boolean {
        return items.isEmpty()
    }

    /**
     * Logs the result of a cancel request with the transcript's data and, on success, removes the
     * transcript from the model's list.
     */
    class CancelTranscriptCallback(private val type: TranscriptListViewModel.ActionType, private val model: TranscriptListViewModel): Callback<ResBasic> {
        // The id the cancel was sent for, before another withId changes the shared constant.
        private val transcriptId = type.transcriptId

        override fun onResponse(call: Call<ResBasic>, response: Response<ResBasic>) {
            // Looked up before removeFromList runs, so the logged event still carries the
            // transcript's data.
            val transcript = TranscriptDataManager.getTranscript(transcriptId)
            Log.i(TAG, "cancelTranscript onResponse " + response)
            if (response.isSuccessful && response.body()?.success == true) {
                logEvent(TrackingEvent.TranscriptOperation.Cancel(TrackingEvent.Result.Success(), transcript))
                removeFromList(model, transcriptId)
            } else {
                logEvent(TrackingEvent.TranscriptOperation.Cancel(TrackingEvent.Result.Failed(TrackingEvent.describeResponse(response)), transcript))
            }
        }

        /**
         * On a network failure the store is left unchanged and only the event is logged.
         */
        override fun onFailure(call: Call<ResBasic>, t: Throwable) {
            Log.i(TAG, "cancelTranscript onFailure " + t)
            val transcript = TranscriptDataManager.getTranscript(transcriptId)
            logEvent(TrackingEvent.TranscriptOperation.Cancel(TrackingEvent.Result.Failed(t.toString()), transcript))
        }
    }
}
