/*
 * Backs a transcript screen. It builds list rows (one header, then one row per sentence) from the
 * transcript cached by TranscriptDataManager, and tracks the current sentence and the sentences
 * that match a search keyword. Edits arrive through onEvent and change the cached transcript at
 * once. They are then queued as PendingChange items, which submitChangeToServer sends one at a
 * time, retrying every two seconds after a failure. Content and speaker changes need the token
 * held in State.Editing: updateEditToken obtains and renews it, and endEditing releases it and
 * clears the queue and the undo/redo stacks. onCleared reports counters gathered during the visit
 * to Amplitude.
 */
package tw.welvivel.Yating.Transcriber.fragment.transcript

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import api.ApiClient

import app.network.transcript.AvatarHelper
import app.transcriber.api.AuthHeaderBuilder

import com.amplitude.api.Amplitude

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager
import tw.welvivel.Yating.Transcriber.models.BodyRequestEditing
import tw.welvivel.Yating.Transcriber.models.BodyRequestEndEditing
import tw.welvivel.Yating.Transcriber.models.BodyUpdateContent
import tw.welvivel.Yating.Transcriber.models.BodyUpdateSpeaker
import tw.welvivel.Yating.Transcriber.models.BodyUpdateTitle
import tw.welvivel.Yating.Transcriber.models.ResBasic
import tw.welvivel.Yating.Transcriber.models.ResRequestEditing
import tw.welvivel.Yating.Transcriber.models.Transcript
import tw.welvivel.Yating.Transcriber.models.TranscriptSentence
import tw.welvivel.Yating.Transcriber.models.events.TranscriptEvent
import tw.welvivel.Yating.Transcriber.models.events.TranscriptEvent.Event
import tw.welvivel.Yating.Transcriber.types.ASRAPIError
import tw.welvivel.Yating.Transcriber.types.Alert
import tw.welvivel.Yating.Transcriber.types.TrackingEvent

import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Queue
import java.util.Stack

import kotlin.math.max

/**
 * Holds view state for the transcript with this id. The transcript itself is not stored here; it
 * is read again from TranscriptDataManager on every currentTranscript call, so each rebuild sees
 * the manager's latest copy.
 */
class TranscriptViewModel(private val id: String) : ViewModel() {

    /**
     * Rows of the transcript list. A single Header always comes first, followed by one Sentence
     * per transcript sentence, so sentence i sits at adapter index i + 1.
     */
    sealed class ListItem {
        data class Header(
            @JvmField val title: String,
            val date: String,
            val duration: String,
            val ownerAvatarBitmap: Bitmap?,
            val ownerName: String,
            val tags: List<String>,
            val speakers: Map<Int, String>,
            val keyword: String
        ) : ListItem()

        /**
         * isEditingEnabled is true only while the state is Editing, and isSelected is true only
         * for the sentence whose startTime equals currentSentenceStartTime.
         */
        data class Sentence(
            val speakerName: String,
            val startTime: Int,
            val startTimeString: String,
            val content: String,
            val keyword: String,
            val isEditingEnabled: Boolean,
            val isSelected: Boolean
        ) : ListItem()
    }

    /**
     * Editing holds the server edit token and the time it was obtained, and updateEditToken renews
     * it once it is two minutes old. Searching.done turns true after updateItems has focused a
     * match once, so later rebuilds for the same keyword do not refocus.
     */
    sealed interface State {
        object Idle : State
        object Pending : State
        data class Editing(val token: String, val date: Date) : State
        data class Searching(val keyword: String, val done: Boolean) : State
    }

    /**
     * Loading lasts until updateItems first builds rows. Error is set by the callback given to
     * TranscriptDataManager in loadData.
     */
    sealed interface LoadState {
        object Loading : LoadState
        object Loaded : LoadState
        data class Error(val error: ASRAPIError) : LoadState
    }

    /**
     * DONE means the queue is empty, SAVING means a send is under way, and RETRYING is set after a
     * failed send and lasts until a later send succeeds.
     */
    enum class SavingState {
        DONE,
        SAVING,
        RETRYING,
    }

    /**
     * Each change becomes one server request. Speaker carries a copy of the whole speaker map
     * together with the one changed sentence.
     */
    sealed class PendingChange {
        data class Title(val title: String) : PendingChange()
        data class Speaker(val speakers: Map<Int, String>, val sentences: List<BodyUpdateSpeaker.Sentence>) : PendingChange()
        data class Content(val sentences: List<BodyUpdateContent.Sentence>) : PendingChange()
    }

    private val _items = MutableLiveData<List<ListItem>>()

    val items = _items as LiveData<List<ListItem>>


    /**
     * Starts at 1, the first sentence row, because index 0 is the header.
     */
    private val _currentSentenceAdapterIndex = MutableLiveData<Int>(1)
    val currentSentenceAdapterIndex get() = _currentSentenceAdapterIndex as LiveData<Int>
    /**
     * Start time of the focused sentence; it is 0 until set. It decides isSelected and where the
     * previous and next search matches are.
     */
    private var currentSentenceStartTime: Int = 0

    /**
     * Public and mutable, but this class is the one that moves it between Idle, Editing and
     * Searching.
     */
    val _state = MutableLiveData<State>(State.Idle)
    val state get() = _state as LiveData<State>

    private val _loadState = MutableLiveData<LoadState>(LoadState.Loading)
    val loadState get() = _loadState as LiveData<LoadState>

    /**
     * Counts title, speaker and sentence edits; endEditing adds the counts to the summary and logs
     * them.
     */
    private val _editEventData = TrackingEvent.EditEventData()
    val editEventData get() = _editEventData
    private val _userActionSummaryData = TrackingEvent.UserActionSummaryData()
    val userActionSummaryData get() = _userActionSummaryData
    /**
     * These counters are written by the screen and copied into the summary in onCleared.
     */
    var totalScrollOffset: Int = 0
    var playCount: Int = 0
    var pauseCount: Int = 0
    var viaPlayerForwardButton: Int = 0
    var viaPlayerBackwardButton: Int = 0
    var viaPlayerSeekBar: Int = 0
    private var viaSentenceNewFocus: Int = 0
    private var viaSearchNavigationButton: Int = 0

    /**
     * Creation time of the view model, used to compute the total viewing duration.
     */
    private val startTimeMillis: Long = Date().time


    val _savingState = MutableLiveData<SavingState>(SavingState.DONE)
    val savingState get() = _savingState as LiveData<SavingState>

    /**
     * FIFO queue. The head is the change being sent, and it is removed only after the server
     * reports success, so a failed change is retried before any later one.
     */
    val pendingChanges: Queue<PendingChange> = LinkedList()

    /**
     * Undo stack of content edits, with the newest edit on top.
     */
    val _editUnits = MutableLiveData<Stack<ContentEditUnit>>(Stack())
    val editUnits get() = _editUnits as LiveData<Stack<ContentEditUnit>>
    /**
     * Empties the stack in place. The value must be non-null, which holds for both stacks because
     * each starts with an empty Stack.
     */
    private fun clearStack(liveData: MutableLiveData<Stack<ContentEditUnit>>) {
        liveData.value!!.clear()
        // Re-set the value so observers see the in-place change
        liveData.value = liveData.value
    }

    /**
     * Returns the top edit after removing it, or null when the stack is empty.
     */
    fun popStack(liveData: MutableLiveData<Stack<ContentEditUnit>>): ContentEditUnit? {
        if (liveData.value!!.empty()) {
            return null
        } else {
            val item = liveData.value!!.peek()
            liveData.value!!.pop()
            // Re-set the value so observers see the in-place change
            liveData.value = liveData.value

            return item
        }
    }

    /**
     * Pushes onto the stack held in the LiveData.
     */
    fun pushStack(liveData: MutableLiveData<Stack<ContentEditUnit>>, item: ContentEditUnit) {
        liveData.value!!.push(item)
        // Re-set the value so observers see the in-place change
        liveData.value = liveData.value
    }

    /**
     * Keeps the sentence object with the request bodies from before and after the edit, so either
     * version can be sent again.
     */
    data class ContentEditUnit(val sentence: TranscriptSentence, val oldAPIBody: BodyUpdateContent.Sentence, val newAPIBody: BodyUpdateContent.Sentence)

    /**
     * Cleared whenever a new sentence edit is made, so redo is possible only right after an undo.
     */
    val _redoStack = MutableLiveData<Stack<ContentEditUnit>>(Stack())
    val redoStack get() = _redoStack as LiveData<Stack<ContentEditUnit>>

    private val _searchedItems = MutableLiveData<List<SearchedItem>>()
    val searchedItems get() = _searchedItems as LiveData<List<SearchedItem>>

    private val _currentSearchItem = MutableLiveData<CurrentSearchItem>()
    val currentSearchItem get() = _currentSearchItem as LiveData<CurrentSearchItem>


    /**
     * adapterIndex is the sentence index + 1, matching the row layout.
     */
    data class SearchedItem(val adapterIndex: Int, val startTime: Int)
    /**
     * ordinal is the number of matches at or before the current sentence. prevStartTime and
     * nextStartTime are -1 when no such match exists.
     */
    data class CurrentSearchItem(val ordinal: Int, val total: Int, val prevStartTime: Int, val nextStartTime: Int)

    /**
     * Builds rows from whatever transcript is already cached. If none is cached, updateItems
     * returns early and loadState stays Loading.
     */
    init {
        updateItems()
    }

    /**
     * totalDuration is in whole seconds: 95 400 ms since creation gives 95.
     */
    override fun onCleared() {
        _userActionSummaryData.viewingSummaryData.apply {
            totalDuration = (Date().time - startTimeMillis) / 1000
            this.totalScrollOffset = this@TranscriptViewModel.totalScrollOffset
        }
        _userActionSummaryData.playingSummaryData.apply {
            playCount = this@TranscriptViewModel.playCount
            pauseCount = this@TranscriptViewModel.pauseCount
        }
        _userActionSummaryData.navigationSummaryData.apply {
            viaSentenceNewFocus = this@TranscriptViewModel.viaSentenceNewFocus
            viaPlayerForwardButton = this@TranscriptViewModel.viaPlayerForwardButton
            viaPlayerBackwardButton = this@TranscriptViewModel.viaPlayerBackwardButton
            viaPlayerSeekBar = this@TranscriptViewModel.viaPlayerSeekBar
            viaSearchNavigationButton = this@TranscriptViewModel.viaSearchNavigationButton
        }
        val event = TrackingEvent.TranscriptUserAction.OnTranscriptLeft(_userActionSummaryData)
        Amplitude.getInstance().logEvent(event.eventType, event.eventProperties)
    }

    /**
     * Acts only in the Editing state. It sends a release request and then resets local state at
     * once without waiting for the reply. The callbacks run later, when the state is already Idle.
     */
    fun endEditing() {
        (state.value as? State.Editing)?.let {
            val reqBody = BodyRequestEndEditing(id, it.token, true, 0)
            ApiClient.transcriptApi.endEditing(
                "Bearer ${ASRAccountManager.accountToken!!}",
                reqBody
            ).enqueue(object : Callback<ResBasic> {
                override fun onResponse(call: Call<ResBasic>, response: Response<ResBasic>) {
                    Log.i("TranscriptViewModel", "requestEndEditing onResponse $response")

                    // Reloads the transcript on success or failure so the cache is fetched from
                    // the server again after the session.
                    loadData()
                }

                override fun onFailure(call: Call<ResBasic>, t: Throwable) {
                    Log.i("TranscriptViewModel", "requestEndEditing onFailure $t")
                    loadData()
                }
            })

            // The session's edit counts join the visit summary before the completion event is
            // logged.
            _userActionSummaryData.addEditEvent(editEventData)
            val event = TrackingEvent.TranscriptUserAction.OnEditCompleted(editEventData)
            Amplitude.getInstance().logEvent(event.eventType, event.eventProperties)

            _state.value = State.Idle
            _savingState.value = SavingState.DONE
            // Any change not yet acknowledged by the server is dropped, and the undo and redo
            // history is discarded with it.
            pendingChanges.clear()
            clearStack(_editUnits)
            clearStack(_redoStack)

            updateItems()
        }
    }

    /**
     * Each edit updates the cached transcript first and is then queued. Focus and search events
     * only change counters or state. All event types then rebuild the rows.
     */
    fun onEvent(event: Event) {
        when (event) {
            is Event.EditTitle -> {
                // Both displayName and info.name are set; the header row reads info.name.
                currentTranscript()!!.meta.displayName = event.newTitle
                currentTranscript()!!.info!!.name = event.newTitle
                _editEventData.titleChangeCount += 1
                pendingChanges.add(PendingChange.Title(event.newTitle))
            }
            is Event.EditSpeaker -> {
                // findSentence throws if no sentence has exactly this start time.
                val sentence = findSentence(event.startTime)
                sentence.speakerNameByUser = event.newSpeakerName
                // Reuses an existing speaker id with the same name; otherwise the sentence's
                // current id is renamed. Example: with {0:"A", 1:"B"}, renaming a speaker-0
                // sentence to "B" moves it to id 1, while renaming it to "C" makes the map {0:"C",
                // 1:"B"} for every sentence on id 0.
                val sameNameId = currentTranscript()!!.info!!.speakers
                    .filterValues { it == event.newSpeakerName }
                    .keys
                    .elementAtOrNull(0)

                if (sameNameId != null) {
                    sentence.speakerId = sameNameId
                } else {
                    currentTranscript()!!.info!!.speakers[sentence.speakerId] =
                        event.newSpeakerName
                }

                // Copies the entries so later edits to the cached map do not alter this queued
                // request.
                val speakers = HashMap<Int, String>()
                speakers.putAll(currentTranscript()!!.info!!.speakers)
                val sentences =
                    listOf(
                        BodyUpdateSpeaker.Sentence(
                            sentence.startTime,
                            sentence.speakerId,
                            sentence.speakerNameByUser
                        )
                    )

                _editEventData.speakerChangeCount += 1
                pendingChanges.add(
                    PendingChange.Speaker(
                        speakers,
                        sentences
                    )
                )
            }
            is Event.EditSentence -> {
                val sentence = findSentence(event.startTime)
                // The body is captured before and after the content change so the edit unit can
                // restore either one.
                val oldBody = BodyUpdateContent.Sentence.Companion().fromTranscriptSentence(sentence)
                sentence.content = event.newContent
                val newBody = BodyUpdateContent.Sentence.Companion().fromTranscriptSentence(sentence)
                pushStack(_editUnits, ContentEditUnit(sentence, oldBody, newBody))
                // A fresh edit makes the redo history invalid.
                clearStack(_redoStack)

                _editEventData.sentenceChangeCount += 1
                pendingChanges.add(PendingChange.Content(listOf(newBody)))
            }
            is Event.NewFocus -> {
                if (event.from == Event.NewFocus.From.SENTENCE)
                    viaSentenceNewFocus += 1
                else
                    viaSearchNavigationButton += 1

                // A focus change is used as a chance to renew an aging edit token.
                updateEditToken()
            }
            is Event.Search -> {
                // Enters Searching(keyword, false) when the keyword is non-empty, the search is
                // initial, or a search is already active, but not when the keyword equals the
                // active one. Example: Idle with "" (not initial) is ignored; Searching("cat")
                // with "cat" is ignored; Searching("cat") with "" becomes Searching("", false).
                val state = state.value!!
                if ((event.keyword != "" || event.initial || state is State.Searching) &&
                    !(state is State.Searching && state.keyword == event.keyword)
                ) {
                    val searchEvent = TrackingEvent.TranscriptUserAction.OnSearch(event.keyword)
                    Amplitude.getInstance().logEvent(searchEvent.eventType, searchEvent.eventProperties)
                    _state.value = State.Searching(event.keyword, false)
                }
            }
        }

        updateItems()

        // Sending starts only when the change just queued is the only one. If more are queued, an
        // earlier change is still in flight, and its success handler will send the rest one at a
        // time.
        // A focus or search event queues nothing, so it sends nothing.
        if (pendingChanges.size == 1 && event !is Event.NewFocus && event !is Event.Search)
            submitChangeToServer()
    }

    /**
     * Sends the head of the queue. Success removes the head and calls this again for the next
     * change. Failure sets RETRYING, tries to renew the token and resends the same head after 2000
     * ms on the main looper. An empty queue sets DONE.
     */
    fun submitChangeToServer() {
        val successAction: () -> Unit = {
            _savingState.value = SavingState.SAVING
            pendingChanges.poll()
            submitChangeToServer()
        }
        val failureAction: () -> Boolean = {
            _savingState.value = SavingState.RETRYING
            updateEditToken()

            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ submitChangeToServer() }, 2000L)
        }

        val copy = pendingChanges.peek()
        if (copy == null) {
            _savingState.value = SavingState.DONE
            return
        }

        // A RETRYING state is kept as is until a send succeeds.
        if (_savingState.value == SavingState.DONE)
            _savingState.value = SavingState.SAVING

        val api = ApiClient.transcriptApi
        when (copy) {
            is PendingChange.Title -> {
                val body = BodyUpdateTitle(id, copy.title)
                // The title request carries no edit token, so it is sent in any state.
                api.updateTitle(AuthHeaderBuilder.buildBearerHeader(ASRAccountManager, "Bearer "), body)
                    .enqueue(TitleUpdateCallback(successAction, failureAction))
            }
            is PendingChange.Speaker -> {
                (state.value as? State.Editing)?.let {
                    val body = BodyUpdateSpeaker(id, it.token, copy.speakers, copy.sentences)
                    api.updateSpeaker(
                        "Bearer ${ASRAccountManager.accountToken!!}",
                        body
                    ).enqueue(SpeakerUpdateCallback(successAction, failureAction))
                }
            }
            is PendingChange.Content -> {
                (state.value as? State.Editing)?.let {
                    val body = BodyUpdateContent(id, it.token, copy.sentences)
                    api.updateContent(
                        "Bearer ${ASRAccountManager.accountToken!!}",
                        body
                    ).enqueue(ContentUpdateCallback(successAction, failureAction))
                }
            }
        }
    }

    /**
     * With no cached transcript, the state drops to Idle. In Editing, the token is renewed only
     * once it is at least 120 000 ms old: at 90 s nothing happens, at 130 s the old token is sent
     * for renewal. Pending always requests a token. Idle and Searching only log.
     */
    fun updateEditToken() {
        val transcript = currentTranscript()
        if (transcript == null) {
            _state.value = State.Idle
            return
        }

        var shouldUpdateEditToken = true
        when (val stateValue = state.value) {
            is State.Editing -> {
                val interval = Date().time - stateValue.date.time
                if (interval < 1000 * 60 * 2) {
                    return
                }
            }
            is State.Pending -> {
            }
            else -> {
                shouldUpdateEditToken = false
            }
        }

        if (shouldUpdateEditToken) {
            // if saved before, reload data.
            if (pendingChanges.isEmpty())
                loadData()

            // Renewal sends the current token; in Pending the token is null.
            val reqBody = (state.value as? State.Editing)?.let {
                BodyRequestEditing(id, it.token)
            } ?: BodyRequestEditing(id, null)

            val api = ApiClient.transcriptApi
            api.requestEditing("Bearer ${ASRAccountManager.accountToken!!}", reqBody)
                .enqueue(object : Callback<ResRequestEditing> {
                override fun onResponse(
                    call: Call<ResRequestEditing>,
                    response: Response<ResRequestEditing>
                ) {
                    Log.i("TranscriptViewModel", "requestEditing onResponse $response")
                    // A returned token starts or extends Editing with a fresh time and rebuilds
                    // the rows so sentences become editable.
                    val token = response.body()?.token
                    if (token != null) {
                        _state.value = State.Editing(token, Date())
                        updateItems()
                    }
                    // With no token, a state that was Editing reports expiry. Otherwise a
                    // concurrent-editor alert is posted if the body names an editor, or a network
                    // alert if it does not. endEditing follows in every case, but it releases
                    // anything only if the state is still Editing.
                    if (token == null) {
                        if (state.value is State.Editing) {
                            val expiredEvent = TrackingEvent.TranscriptUserAction.OnError.EditTokenExpired()
                            Amplitude.getInstance().logEvent(expiredEvent.eventType, expiredEvent.eventProperties)
                            EventBus.getDefault().post(Alert.TranscriptEditing.Expired.INSTANCE)
                        } else {
                            val editor = response.body()?.editor?.also {
                                val concurrentEvent =
                                    TrackingEvent.TranscriptUserAction.OnError.ConcurrentEditingDetected(
                                        it.email
                                    )
                                Amplitude.getInstance()
                                    .logEvent(concurrentEvent.eventType, concurrentEvent.eventProperties)
                                EventBus.getDefault()
                                    .post(Alert.TranscriptEditing.Concurrent(it.name, it.email))
                            }
                            if (editor == null) {
                                EventBus.getDefault().post(Alert.General.CheckNetwork.INSTANCE)
                            }
                        }

                        endEditing()
                    }
                }

                // A network failure ends the attempt only in Pending. In Editing the old token is
                // kept and a later call tries again.
                override fun onFailure(call: Call<ResRequestEditing>, t: Throwable) {
                    Log.i("TranscriptViewModel", "requestEditing onFailure $t")
                    if (state.value is State.Pending) {
                        EventBus.getDefault().post(Alert.General.CheckNetwork.INSTANCE)
                        endEditing()
                    }
                }
            })
        } else {
            Log.i("TranscriptViewModel", "no need to updateEditToken when state ${state.value}")
        }
    }

    /**
     * Returns without changes if the transcript or its info is missing. Otherwise it rebuilds the
     * rows, the search matches and the current search position, may focus a match, and marks the
     * data Loaded.
     */
    fun updateItems() {
        val transcript = currentTranscript() ?: return
        val info = transcript.info ?: return
        Firebase.crashlytics.log("[null ownerName] transcript id ${transcript.id}")
        Firebase.crashlytics.log("[null ownerName] transcript owner ${transcript.owner}")
        Firebase.crashlytics.log("[null ownerName] transcript info id ${info.id}")
        Firebase.crashlytics.log("[null ownerName] transcript info owner ${info.owner}")

        val resultItems = arrayListOf<ListItem>()
        val searchedItems = arrayListOf<SearchedItem>()
        val state = state.value
        // The keyword is empty unless searching, so no sentence counts as a match.
        val keyword = if (state is State.Searching) state.keyword else ""

        val header = ListItem.Header(
            title = info.name,
            date = info.createDateText,
            duration = info.durationText,
            ownerAvatarBitmap = AvatarHelper.loadAvatar(info.owner.avatarUrl) { updateItems() },
            ownerName = info.owner.name,
            tags = info.tags.toList(),
            speakers = info.speakers.toMap(),
            keyword = keyword
        )
        resultItems.add(header)

        var shouldNavigate = false
        info.sentences.forEachIndexed { index, item ->
            val adapterIndex = index + 1

            // Name precedence: the name the user set, then the speaker map entry, then an empty
            // string.
            val speakerName = item.speakerNameByUser ?: info.speakers[item.speakerId]
            ?: ""
            val startTime = item.startTime
            val startTimeString = item.startTimeText
            val content = item.content

            resultItems.add(
                ListItem.Sentence(
                    speakerName = speakerName,
                    startTime = startTime,
                    startTimeString = startTimeString,
                    content = content,
                    keyword = keyword,
                    isEditingEnabled = _state.value is State.Editing,
                    isSelected = startTime == currentSentenceStartTime
                )
            )

            // Case-sensitive substring match through indexOf; an empty keyword never matches.
            if (keyword.isNotEmpty() && content.indexOf(keyword) != -1) {
                searchedItems.add(SearchedItem(adapterIndex, item.startTime))
            }
        }

        _items.value = resultItems

        _searchedItems.value = searchedItems
        // Example: matches at start times [10, 40, 70] with current 40 give findIndex 2. prev
        // would be 40, but because the current sentence is that match it falls back to 10. next is
        // 70, so the result is (2, 3, 10, 70). With current 5 the result is (0, 3, -1, 10).
        _searchedItems.value?.let { searchItems ->
            val findIndex = searchItems.indices.findLast {
                searchItems[it].startTime <= currentSentenceStartTime
            }
                ?.plus(1)
                ?: 0

            var prevStartTime = if (findIndex > 0) searchItems[findIndex - 1].startTime else -1
            val prevPrevStartTime = if (findIndex > 1) searchItems[findIndex - 2].startTime else -1
            if (currentSentenceStartTime <= prevStartTime) {
                prevStartTime = prevPrevStartTime
            }
            val nextStartTime =
                if (findIndex < searchItems.size) searchItems[findIndex].startTime else -1

            _currentSearchItem.value = CurrentSearchItem(
                findIndex,
                searchItems.size,
                prevStartTime,
                nextStartTime
            )
        }

        val currentState = _state.value
        // The first rebuild of a Searching state that is not done, and that has matches, marks it
        // done and posts a focus event for the last match. This guard is why the event is posted
        // only once per search.
        if (searchedItems.size > 0 && (currentState is State.Searching && !currentState.done || shouldNavigate)) {
            val newState = State.Searching(keyword, true)
            _state.value = newState
            EventBus.getDefault().post(
                TranscriptEvent(Event.NewFocus(searchedItems.last().startTime, Event.NewFocus.From.SEARCH))
            )
        }

        // The first successful build switches from Loading, or from Error after a reload, to
        // Loaded.
        if (_loadState.value != LoadState.Loaded) {
            _loadState.value = LoadState.Loaded
        }
    }

    /**
     * Success is a non-null body with success set to true. A null body, success false, or a
     * transport failure all run failureAction, which schedules a retry.
     */
    private class TitleUpdateCallback(
        private val successAction: () -> Unit,
        private val failureAction: () -> Boolean
    ) : Callback<ResBasic> {
        override fun onResponse(call: Call<ResBasic>, response: Response<ResBasic>) {
            Log.i("TranscriptViewModel", "updateTranscriptTitle onResponse $response")
            response.body()?.success?.takeIf { it }?.let { successAction() }
                ?: failureAction()
        }

        override fun onFailure(call: Call<ResBasic>, t: Throwable) {
            Log.i("TranscriptViewModel", "updateTranscriptTitle onFailure $t")
            failureAction()
        }
    }

    /**
     * Same success rule as the title callback, applied to speaker updates.
     */
    private class SpeakerUpdateCallback(
        private val successAction: () -> Unit,
        private val failureAction: () -> Boolean
    ) : Callback<ResBasic> {
        override fun onResponse(call: Call<ResBasic>, response: Response<ResBasic>) {
            Log.i("TranscriptViewModel", "updateTranscriptSpeaker onResponse $response")
            response.body()?.success?.takeIf { it }?.let { successAction() }
                ?: failureAction()
        }

        override fun onFailure(call: Call<ResBasic>, t: Throwable) {
            Log.i("TranscriptViewModel", "updateTranscriptSpeaker onFailure $t")
            failureAction()
        }
    }

    /**
     * Same success rule as the title callback, applied to content updates.
     */
    private class ContentUpdateCallback(
        private val successAction: () -> Unit,
        private val failureAction: () -> Boolean
    ) : Callback<ResBasic> {
        override fun onResponse(call: Call<ResBasic>, response: Response<ResBasic>) {
            Log.i("TranscriptViewModel", "updateTranscriptContent onResponse $response")
            response.body()?.success?.takeIf { it }?.let { successAction() }
                ?: failureAction()
        }

        override fun onFailure(call: Call<ResBasic>, t: Throwable) {
            Log.i("TranscriptViewModel", "updateTranscriptContent onFailure $t")
            failureAction()
        }
    }

    /**
     * Returns the first sentence whose start time matches exactly. It throws if none matches or if
     * the transcript or its info is null.
     */
    private fun findSentence(startTime: Int): TranscriptSentence {
        return currentTranscript()!!.info!!.sentences
            .first { it.startTime == startTime }
    }

    /**
     * Selects the last sentence starting at or before startTime, clamped to the first sentence.
     * With starts [0, 5000, 9000], 7000 gives index 1, adapter index 2 and current start 5000.
     * With starts [1000, …], 500 gives -1, which is clamped to 0, so the current start becomes
     * 1000. Rows are rebuilt only when the start time changes.
     */
    fun setCurrentSentenceStartTime(startTime: Int) {
        Log.v("TranscriptViewModel", "try set currentSentenceStartTime to $startTime")
        Firebase.crashlytics.log("[null sentences] try set currentSentenceStartTime to $startTime")
        Firebase.crashlytics.log("[null sentences] transcript ${currentTranscript()}")
        Firebase.crashlytics.log("[null sentences] info == null ${currentTranscript()?.info == null}")
        Firebase.crashlytics.log("[null sentences] sentences == null ${currentTranscript()?.info?.sentences == null}")
        Firebase.crashlytics.log("[null sentences] sentences size ${currentTranscript()?.info?.sentences?.size}")
        // Throws if the transcript or its info is not cached. Empty sentences return early, below.
        val sentences = currentTranscript()!!.info!!.sentences
        if (sentences.isEmpty()) {
            Log.e("TranscriptViewModel", "set currentSentenceStartTime return: no sentence")
            return
        }
        val result: Int = max(
            0,
            sentences.indices.findLast { sentences[it].startTime <= startTime } ?: -1
        )
        _currentSentenceAdapterIndex.value = result + 1
        Log.d(
            "TranscriptViewModel",
            "update currentSentenceAdapterIndex to ${_currentSentenceAdapterIndex.value}"
        )
        val t = sentences[result].startTime.takeIf { it != currentSentenceStartTime }
        t?.let {
            Log.d("TranscriptViewModel", "set currentSentenceStartTime to $t")
            currentSentenceStartTime = it
            updateItems()
        }
    }

    /**
     * Public entry point for a manual reload.
     */
    fun refresh() = loadData()

    /**
     * Asks TranscriptDataManager to fetch the transcript. The callback's argument is wrapped in
     * LoadState.Error, and the data-class equality check skips posting the same error twice.
     */
    private fun loadData() {
        TranscriptDataManager
            .fetchTranscriptInfo(id) {
                val handleError = LoadState.Error(it)
                if (_loadState.value != handleError) {
                    _loadState.value = handleError
                }
            }
    }

    /**
     * Returns the manager's copy for this id, or null when nothing is cached.
     */
    fun currentTranscript(): Transcript? {
        return TranscriptDataManager.getTranscript(id)
    }
}
