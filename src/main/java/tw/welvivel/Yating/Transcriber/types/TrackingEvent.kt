/*
 * Builds analytics events as a sealed hierarchy: most concrete subclasses fix a category and an
 * action, and their init blocks call the put helpers to fill a private property map. Init blocks
 * run from the outermost parent down. Readers then take eventType, normally "category - action",
 * and eventProperties, a JSONObject built lazily from that map on first access. A current
 * transcript held in the companion is shared by all events, and the transcript-page events copy it
 * when they are constructed, so it must be set before they are created. Nested data classes carry
 * the inputs that the helpers flatten into keys, and a later put overwrites an earlier one under
 * the same key.
 */
package tw.welvivel.Yating.Transcriber.types

import java.net.URI
import org.json.JSONObject
import retrofit2.Response
import tw.welvivel.Yating.Transcriber.manager.RecordingManager
import tw.welvivel.Yating.Transcriber.models.Transcript

sealed class TrackingEvent {
    companion object {
        /**
         * Process-wide, unsynchronized holder read only by putCurrentTranscript. It stays set
         * until it is replaced or cleared with null, so events built after clearing record "no
         * data" for every transcript field.
         */
        private var currentTranscript: Transcript? = null

        fun setCurrentTranscript(transcript: Transcript?) {
            currentTranscript = transcript
        }

        /**
         * Joins the response's toString, the error body text and the parsed body into one string
         * for logging. Reading the error body as a string consumes it, so call this after anything
         * else that needs that body. A null error body or body appears as "null".
         */
        fun describeResponse(response: Response<*>): String =
            "response:\n${response}\n" +
            "errorBody:\n${response.errorBody()?.string()}\n" +
            "body:\n${response.body()}"
    }

    abstract val category: String
    abstract val action: String

    /**
     * This is lazy because category and action are set by subclasses after this base constructor
     * runs, and reading them eagerly here would see them uninitialized. For example, "Upload" and
     * "Upload success" give "Upload - Upload success".
     */
    open val eventType: String by lazy { "$category - $action" }
    /**
     * Snapshots the map on first read, so any put made after that read is not reflected. PageView
     * overrides this with its own object and does not use the map.
     */
    open val eventProperties: JSONObject by lazy { JSONObject(otherProperties.toMap()) }
    // The same JSON, under the name some callers use.
    val properties: JSONObject get() = eventProperties
    /**
     * Filled only through the put helpers below, mostly from subclass init blocks; a repeated key
     * keeps the last value written.
     */
    private val otherProperties: MutableMap<String, Any> = mutableMapOf()

    /**
     * Flattens a possibly null transcript through TranscriptInfo. A null transcript or any missing
     * field is stored as the string "no data", so all four keys are present after the call.
     */
    fun putTranscript(transcript: Transcript?) {
        val info = TranscriptInfo(transcript)
        otherProperties["file_name"] = info.name ?: "no data"
        otherProperties["duration"] = info.duration ?: "no data"
        otherProperties["is_owner"] = info.isOwner ?: "no data"
        otherProperties["audioURL"] = info.audioUrl ?: "no data"
    }

    /**
     * Uses the companion's transcript as it is at this moment; changing it later does not alter an
     * event that was already built.
     */
    fun putCurrentTranscript() {
        putTranscript(currentTranscript)
    }

    /**
     * Both strings are stored as given; the no-argument ErrorMessage writes two empty strings.
     */
    fun putErrorMessage(errorMessage: ErrorMessage) {
        otherProperties["error_brief"] =  errorMessage.briefErrorMessage
        otherProperties["error_detail"] = errorMessage.detailErrorMessage
    }


    /**
     * The label is "Success" or "Failed". fail_msg is added only for a failure with a non-null
     * message, so Failed(null) records just the label.
     */
    fun putResult(result: Result) {
        putLabel(result.label)
        if (result is Result.Failed) {
            result.message?.also { otherProperties["fail_msg"] = it }
        }
    }

    /**
     * "value" is a shared key: putRecordingInfo, putEditEventData and the retry-count events also
     * write it, and the last writer wins.
     */
    fun putValue(value: Int) { otherProperties["value"] = value }
    fun putLabel(label: String) { otherProperties["label"] = label }
    /**
     * The language goes under both "lang" and "language" with the same value.
     */
    fun putTranscriptSourceInfo(info: TranscriptSourceInfo) {
        otherProperties["type"] = info.type.value
        otherProperties["lang"] = info.language
        otherProperties["language"] = info.language
    }

    /**
     * The new value becomes the label and the previous value goes to old_label.
     */
    fun putBasicEditingData(data: BasicEditingData) {
        putLabel(data.newValue)
        otherProperties["old_label"] = data.oldValue
    }

    /**
     * Stores per-edit counts; the sentence count is written under the shared "value" key, not
     * under a key of its own.
     */
    fun putEditEventData(data: EditEventData) {
        otherProperties["undo"] = data.undoCount
        otherProperties["redo"] = data.redoCount
        otherProperties["titleChange"] = data.titleChangeCount
        otherProperties["speakerChange"] = data.speakerChangeCount
        otherProperties["value"] = data.sentenceChangeCount
    }

    /**
     * Records the export choices; the include and merge keys hold the booleans from
     * ExportSettingData.
     */
    fun putExportSettingData(data: ExportSettingData) {
        otherProperties["export_name"] = data.filename
        otherProperties["format"] = data.format
        otherProperties["include_tags"] = data.keyword
        otherProperties["include_speaker"] = data.speakerName
        otherProperties["include_timestamp"] = data.timestamp
        otherProperties["merge_same_speaker"] = data.mergeSameSpeaker
        otherProperties["merge_all"] = data.mergeAll
    }


    fun putPage(page: Page) {
        otherProperties["page"] = page.value
    }

    /**
     * Writes duration as "value", so a later putValue on the same event replaces it.
     */
    fun putRecordingInfo(info: RecordingInfo) {
        putValue(info.duration)
        otherProperties["lang"] = info.language
        otherProperties["language"] = info.language
    }

    fun putLegacyDBStatus(status: LegacyDBStatus) {
        otherProperties["isExternalStorageLegacy"] = status.isExternalStorageLegacy
        otherProperties["isDBExist"] = status.isDBExist
    }

    /**
     * Copies the four summary groups into flat snake_case keys. The values are read once here, so
     * later increments to the summary objects do not reach this event.
     */
    fun putUserActionSummaryData(data: UserActionSummaryData) {
        val editData = data.editSummaryData
        otherProperties["edit_count"] = editData.editCount
        otherProperties["undo_count"] = editData.undoCount
        otherProperties["redo_count"] = editData.redoCount
        otherProperties["title_change_count"] = editData.titleChangeCount
        otherProperties["speaker_change_count"] = editData.speakerChangeCount
        otherProperties["sentence_change_count"] = editData.sentenceChangeCount
        val playingData = data.playingSummaryData
        otherProperties["play_count"] = playingData.playCount
        otherProperties["pause_count"] = playingData.pauseCount
        val navigationData = data.navigationSummaryData
        otherProperties["jump_sentence_count"] = navigationData.viaSentenceNewFocus
        otherProperties["jump_forward_count"] = navigationData.viaPlayerForwardButton
        otherProperties["jump_backward_count"] = navigationData.viaPlayerBackwardButton
        otherProperties["jump_time_count"] = navigationData.viaPlayerSeekBar
        otherProperties["jump_search_count"] = navigationData.viaSearchNavigationButton
        val viewingData = data.viewingSummaryData
        otherProperties["session_duration"] = viewingData.totalDuration
        otherProperties["scroll_offset_count"] = viewingData.totalScrollOffset
    }

    /**
     * Source info is written first, then the case-specific keys. For Success, the duration written
     * here replaces any "duration" already set by putTranscript on the same event. Failed and
     * LocalRejected record identical keys.
     */
    fun putAddNewTranscriptResult(result: AddNewTranscriptResult) {
        putTranscriptSourceInfo(result.sourceInfo)
        when (result) {
            is AddNewTranscriptResult.Success -> {
                otherProperties["duration"] = result.duration
            }
            is AddNewTranscriptResult.Failed -> {
                putLabel(result.briefErrorMessage)
                otherProperties["error"] = result.detailErrorMessage
            }
            is AddNewTranscriptResult.LocalRejected -> {
                putLabel(result.briefErrorMessage)
                otherProperties["error"] = result.detailErrorMessage
            }
        }
    }

    /**
     * Each value is what putPage and PageView store under "page"; some values are path-style
     * strings and some are plain labels.
     */
    enum class Page(val value: String) {
        LANDING("/"),
        LOG_IN("/login"),
        TRANSCRIPT_LIST_ALL("/all"),
        TRANSCRIPT_LIST_FOLDER("/folder"),
        TRANSCRIPT_LIST_SHARED("/shared"),
        TRANSCRIPT_LIST_RECENTLY_OPENED("/recent"),
        TRANSCRIPT_LIST_TRASH("/deleted"),
        TRANSCRIPT_LIST_LEGACY("/legacy"),
        TRANSCRIPT("/file"),
        TRANSCRIPT_NOT_LOG_IN("/s"),
        WEB_PAGE_PURCHASE("/payment"),
        WEB_PAGE_PURCHASE_HISTORY("/payment_history"),
        WEB_PAGE_FAQ("/faq"),
        SIDE_MENU("Side Menu"),
        USER_PAGE("/user"),
        RECORDING("/livetranskribe"),
        RECORDING_SMALL_PANEL("Recording Small Panel"),
        CAPTION("Caption"),
    }

    /**
     * Has a fixed eventType "PageView" with empty category and action. Its properties come from
     * this init, not the shared map, so the put helpers do not change what it reports.
     */
    data class PageView(private val page: Page, private val info: PageDetailInfo? = null) : TrackingEvent() {
        override val eventType = "PageView"
        override val eventProperties: JSONObject
        override val category = ""
        override val action = ""

        init {
            val properties = mutableMapOf<String, Any?>()
            properties["page"] = page.value
            // A null info adds nothing beyond the page.
            when (info) {
                is PageDetailInfo.Transcript -> {
                    properties["fileID"] = info.id
                    // startTime is 0 when the caller does not give one.
                    properties["t"] = info.startTime
                }
                is PageDetailInfo.Folder -> {
                    properties["folder_id"] = info.id
                    properties["folder_name"] = info.name
                }
                else -> {}
            }
            eventProperties = JSONObject(properties.toMap())
        }
    }

    /**
     * The default argument reads RecordingManager.elapsed when the event is built, and the !!
     * throws if its value is null at that moment. Integer division truncates, so 65432 becomes 65,
     * which is stored as "value" together with the language "zh".
     */
    sealed class Recording(
        recordingInfo: RecordingInfo = RecordingInfo(RecordingManager.elapsed.value!!.toInt() / 1000)
    ) : TrackingEvent() {
        override val category: String = "Live Recording"

        /**
         * This runs before each subclass init, so a subclass that calls putValue replaces the
         * duration stored here.
         */
        init {
            putRecordingInfo(recordingInfo)
        }

        class OnNewRecordingStart : Recording() {
            override val action: String = "Click New Recording"
        }

        class OnCaptionOpen : Recording() {
            override val action: String = "Go Caption Mode"
        }

        class OnCaptionClose : Recording() {
            override val action: String = "Go Normal Mode"
        }

        /**
         * Records the new title as the label and the previous title as old_label, next to the
         * recording duration and language.
         */
        data class OnTitleChange(private val data: BasicEditingData) : Recording() {
            override val action: String = "Change Title"

            init {
                putBasicEditingData(data)
            }
        }

        data class OnScrollButtonClick(private val page: Page) : Recording() {
            override val action: String = "Clicked AutoScroll"

            init {
                putPage(page)
            }
        }

        class OnPauseButtonClick : Recording() {
            override val action: String = "Clicked Pause"
        }

        class OnResumeButtonClick : Recording() {
            override val action: String = "Clicked Resume"
        }

        data class OnStopButtonClick(private val page: Page) : Recording() {
            override val action: String = "Clicked End"

            init {
                putPage(page)
            }
        }

        class OnSaveAudioClick : Recording() {
            override val action: String = "Clicked Save"
        }

        class OnSaveAudioSkip : Recording() {
            override val action: String = "Clicked Not Save"
        }

        /**
         * Server events carry only the recording info that Recording adds.
         */
        sealed class Server : Recording() {
            class OnDurationHint : Server() {
                override val action: String = "Server Duration Hint"
            }

            class OnOverDurationLimit : Server() {
                override val action: String = "Server Duration Limit"
            }

            class OnConnected : Server() {
                override val action: String = "Server Connected"
            }

            class OnReconnect : Server() {
                override val action: String = "Server Reconnect"
            }
        }

        /**
         * The nested events extend Server, so they are Recording events with category "Live
         * Recording".
         */
        abstract class Service : Recording() {
            /**
             * retryCount replaces the recording duration under "value".
             */
            data class OnReconnected(private val retryCount: Int) : Server() {
                override val action: String = "Service Reconnected"

                init {
                    putValue(retryCount)
                }
            }

            class OnReconnecting : Server() {
                override val action: String = "Service Reconnecting"
            }

            /**
             * As with OnReconnected, retryCount overwrites the duration in "value".
             */
            data class OnReconnectionAbort(private val retryCount: Int) : Server() {
                override val action: String = "Service Reconnection Aborted"

                init {
                    putValue(retryCount)
                }
            }
        }
    }

    sealed class AddNewTranscript : TrackingEvent() {
        sealed class Youtube : AddNewTranscript() {
            override val category: String = "New Recording"

            class OnOpen : Youtube() {
                override val action: String = "Click Import from Youtube"
            }

            /**
             * The language and source type come from the info; the category "New Recording" is
             * inherited from Youtube.
             */
            data class OnUpload(private val info: TranscriptSourceInfo) : Youtube() {
                override val action: String = "Import from Youtube Click Language"
                init {
                    putTranscriptSourceInfo(info)
                }
            }
        }

        /**
         * This init writes the source type and language before either subclass sets its own
         * category.
         */
        sealed class File(info: TranscriptSourceInfo) : AddNewTranscript() {
            init {
                putTranscriptSourceInfo(info)
            }

            data class OnLanguageChoose(private val info: TranscriptSourceInfo) : File(info) {
                override val category = "New Recording"
                override val action = "Click Upload File"
            }

            data class OnUpload(private val info: TranscriptSourceInfo) : File(info) {
                override val category = "Upload"
                override val action = "Upload files"
            }
        }

        /**
         * All three cases share the category "Upload", and the init records the result through
         * putAddNewTranscriptResult.
         */
        sealed class Result(result: AddNewTranscriptResult) : AddNewTranscript() {
            override val category: String = "Upload"

            init {
                putAddNewTranscriptResult(result)
            }

            data class Success(private val result: AddNewTranscriptResult.Success) : Result(result) {
                override val action: String = "Upload success"
            }

            data class Failed(private val result: AddNewTranscriptResult.Failed) : Result(result) {
                override val action: String = "Upload failed"
            }

            data class LocalRejected(private val result: AddNewTranscriptResult.LocalRejected) : Result(result) {
                override val action: String = "Upload rejected"
            }
        }
    }

    /**
     * Every user event's label is the account type string, for example "google".
     */
    sealed class User(info: UserInfo) : TrackingEvent() {
        override val category: String = "User"

        init {
            putLabel(info.accountType.value)
        }

        data class OnLogin(private val info: UserInfo) : User(info) {
            override val action: String = "Start to login"
        }

        sealed class OnLoginSuccess(info: UserInfo) : User(info) {
            data class OriginalUser(private val info: UserInfo) : OnLoginSuccess(info) {
                override val action: String = "Login Success"
            }

            data class NewUser(private val info: UserInfo) : OnLoginSuccess(info) {
                override val action: String = "Signup Success"
            }

            /**
             * A login-success event that also carries error_brief and error_detail.
             */
            data class UnknownUser(private val info: UserInfo, private val errorMessage: ErrorMessage) : OnLoginSuccess(info) {
                override val action: String = "Unknown User"

                init {
                    putErrorMessage(errorMessage)
                }
            }
        }

        data class OnLoginFailed(private val info: UserInfo, private val errorMessage: ErrorMessage) : User(info) {
            override val action: String = "Login failed"

            init {
                putErrorMessage(errorMessage)
            }
        }

        data class OnLogout(private val info: UserInfo) : User(info) {
            override val action: String = "Logout"
        }
    }

    sealed class Conversion : TrackingEvent() {
        override val category: String = "Conversion"

        data class ClickedBuy(private val page: Page) : Conversion() {
            override val action: String = "Clicked buy"

            init {
                putPage(page)
            }
        }
    }

    sealed class Legacy : TrackingEvent() {
        override val category: String = "Legacy"

        data class DBStatus(private val status: LegacyDBStatus) : Legacy() {
            override val action: String = "DBStatus" // 這個是 db info
            init {
                putLegacyDBStatus(status)
            }
        }

        data class OnExportFailed(private val errorMessage: ErrorMessage) : Legacy() {
            override val action: String = "OnExportFailed"

            init {
                putErrorMessage(errorMessage)
            }
        }
    }

    sealed class ExternalLink : TrackingEvent() {
        /**
         * Both properties are lateinit and get no value here, so reading eventType before
         * something assigns them throws UninitializedPropertyAccessException.
         */
        override lateinit var category: String

        data class OnOpen(private val url: String, private val page: Page) : ExternalLink() {
            override lateinit var action: String
        }
    }

    /**
     * Every subclass records the companion's current transcript at construction, before its own
     * init adds more.
     */
    sealed class TranscriptUserAction : TrackingEvent() {
        override val category: String = "Edit Page"

        init {
            putCurrentTranscript()
        }

        data class OnTranscriptLeft(private val data: UserActionSummaryData) : TranscriptUserAction() {
            override val action: String = "Leave Page"

            init {
                putUserActionSummaryData(data)
            }
        }

        class OnRequestEditing : TranscriptUserAction() {
            override val action: String = "Click edit"
        }

        data class OnEditCompleted(private val data: EditEventData) : TranscriptUserAction() {
            override val action: String = "Complete edit"

            init {
                putEditEventData(data)
            }
        }

        /**
         * The nested events extend TranscriptUserAction directly and take its category "Edit
         * Page".
         */
        abstract class OnError : TranscriptUserAction() {
            class EditTokenExpired : TranscriptUserAction() {
                override val action: String = "Editing expired"
            }

            /**
             * The email is stored as the label.
             */
            data class ConcurrentEditingDetected(private val email: String) : TranscriptUserAction() {
                override val action: String = "Someone is editing"

                init {
                    putLabel(this.email)
                }
            }
        }

        /**
         * The search keyword is stored unchanged as the label; an empty keyword gives an empty
         * label.
         */
        data class OnSearch(private val keyword: String) : TranscriptUserAction() {
            override val action: String = "Search"

            init {
                putLabel(keyword)
            }
        }

        data class OnTagClicked(private val tag: String) : TranscriptUserAction() {
            override val action: String = "Clicked Tag"

            init {
                putLabel(tag)
            }
        }

        data class OnSpeakerEdited(private val data: BasicEditingData) : TranscriptUserAction() {
            override val action: String = "Edit speaker"

            init {
                putBasicEditingData(data)
            }
        }

        data class OnTitleEdited(private val data: BasicEditingData) : TranscriptUserAction() {
            override val action: String = "Edit title"

            init {
                putBasicEditingData(data)
            }
        }
    }

    /**
     * The category "Delete" holds for every operation, including Cancel and Restore. The result
     * label is written first, then count as "value".
     */
    sealed class TranscriptOperation(result: Result, count: Int) : TrackingEvent() {
        override val category: String = "Delete"

        init {
            putResult(result)
            putValue(count)
        }

        /**
         * Single-item operations pass a count of 1.
         */
        data class Delete(private val result: Result, private val page: Page) : TranscriptOperation(result, 1) {
            override val action: String = "Delete result"

            init {
                putPage(page)
            }
        }

        data class DeletePermanently(private val result: Result) : TranscriptOperation(result, 1) {
            override val action: String = "Delete Forever"
        }

        /**
         * count comes from the caller and is stored as given, including zero.
         */
        data class DeleteAllPermanently(private val result: Result, private val count: Int) : TranscriptOperation(result, count) {
            override val action: String = "Delete All Forever"
        }

        /**
         * The transcript, which may be null, is recorded directly rather than read from the
         * companion.
         */
        data class Cancel(private val result: Result, private val transcript: Transcript?) : TranscriptOperation(result, 1) {
            override val action: String = "Cancel result"

            init {
                putTranscript(transcript)
            }
        }

        data class Restore(private val result: Result) : TranscriptOperation(result, 1) {
            override val action: String = "Restore"
        }
        data class RestoreAll(private val result: Result, private val count: Int) : TranscriptOperation(result, count) {
            override val action: String = "Restore All"
        }
    }

    /**
     * Uses a secondary constructor so the transcript is recorded before the subclass init blocks
     * add the page or the export settings.
     */
    sealed class Export : TrackingEvent {
        override val category = "Export"

        constructor(transcript: Transcript?) : super() {
            putTranscript(transcript)
        }

        data class OnOpen(private val transcript: Transcript?, private val page: Page): Export(transcript) {
            override val action = "Open export"

            init {
                putPage(page)
            }
        }

        data class OnExport(private val transcript: Transcript?, private val data: ExportSettingData): Export(transcript) {
            override val action = "Download"

            init {
                putExportSettingData(data)
            }
        }

        data class OnCopy(private val transcript: Transcript?, private val data: ExportSettingData): Export(transcript) {
            override val action = "Copy to clipboard"

            init {
                putExportSettingData(data)
            }
        }
    }

    data class ErrorMessage(val briefErrorMessage: String, val detailErrorMessage: String) {
        constructor(): this("", "")
    }

    data class UserInfo(val accountType: AccountType)
    enum class AccountType(val value: String) {
        APPLE("apple"),
        GOOGLE("google"),
    }

    data class LegacyDBStatus(
        val isExternalStorageLegacy: Boolean,
        val isDBExist: Boolean
    )

    /**
     * Each property is computed once at construction. A null transcript makes all four null, which
     * putTranscript turns into "no data".
     */
    data class TranscriptInfo(private val transcript: Transcript?) {
        val name = transcript?.meta?.displayName
        val duration = transcript?.meta?.duration
        val isOwner = transcript?.isOwner
        // Rebuilds the audio URL from scheme, host, path and fragment only, dropping the query
        val audioUrl = transcript?.info?.url?.let { audioURL ->
            URI(audioURL).let {
                // The four-argument URI constructor also drops the port and user info. A string
                // that java.net.URI cannot parse makes constructing this class throw.
                URI(it.scheme, it.host, it.path, it.fragment)
                        .toString()
            }
        }
    }

    /**
     * Both an explicit null and the default read back as "zh".
     */
    data class TranscriptSourceInfo(val type: TranscriptSourceType, private val languageOrDefault: String? = "zh") {
        // Java callers pass null for the default language (the Kotlin default-argument mask lost in decompiling).
        val language: String get() = languageOrDefault ?: "zh"
    }
    enum class TranscriptSourceType(val value: String) {
        YOUTUBE("youtube"),
        FILE("file"),
        SHARE("share"),
    }

    /**
     * sourceInfo is overridden in each case so that it takes part in each data class's equals and
     * toString.
     */
    sealed class AddNewTranscriptResult(open val sourceInfo: TranscriptSourceInfo) {
        data class Success(override val sourceInfo: TranscriptSourceInfo, val duration: Int) : AddNewTranscriptResult(sourceInfo)
        data class Failed(override val sourceInfo: TranscriptSourceInfo, val briefErrorMessage: String = "", val detailErrorMessage: String = "") : AddNewTranscriptResult(sourceInfo)
        data class LocalRejected(override val sourceInfo: TranscriptSourceInfo, val briefErrorMessage: String, val detailErrorMessage: String) : AddNewTranscriptResult(sourceInfo)
    }

    /**
     * label is what putResult stores; only Failed carries a message.
     */
    sealed class Result {
        abstract val label: String
        class Success : Result() { override val label: String = "Success" }
        data class Failed(val message: String?) : Result() { override val label: String = "Failed" }
    }

    /**
     * language defaults to "zh"; both fields reach the event through putRecordingInfo.
     */
    data class RecordingInfo(val duration: Int, val language: String = "zh")

    data class ExportSettingData(
        val filename: String,
        val format: String,
        val keyword: Boolean,
        val speakerName: Boolean,
        val timestamp: Boolean,
        val mergeSameSpeaker: Boolean,
        val mergeAll: Boolean
    )

    data class BasicEditingData(val newValue: String, val oldValue: String)

    /**
     * Holds mutable counters for one edit; OnEditCompleted reports them and
     * UserActionSummaryData.addEditEvent accumulates them.
     */
    data class EditEventData(
        var undoCount: Int = 0,
        var redoCount: Int = 0,
        var titleChangeCount: Int = 0,
        var speakerChangeCount: Int = 0,
        var sentenceChangeCount: Int = 0) {
        /**
         * Zeroes every counter in place, so the same object can collect the next edit.
         */
        fun reset() {
            undoCount = 0
            redoCount = 0
            titleChangeCount = 0
            speakerChangeCount = 0
            sentenceChangeCount = 0
        }
    }

    data class UserActionSummaryData(
        val viewingSummaryData: ViewingSummaryData = ViewingSummaryData(),
        val editSummaryData: EditSummaryData = EditSummaryData(),
        val playingSummaryData: PlayingSummaryData = PlayingSummaryData(),
        val navigationSummaryData: NavigationSummaryData = NavigationSummaryData()
    ) { fun addEditEvent(data: EditEventData) {
        // Adds one to editCount per call and sums the other counters. For example, a summary
        // undoCount of 2 plus an event with 3 gives 5. This changes the held EditSummaryData in
        // place.
        editSummaryData.apply {
            editCount += 1
            undoCount += data.undoCount
            redoCount += data.redoCount
            titleChangeCount += data.titleChangeCount
            speakerChangeCount += data.speakerChangeCount
            sentenceChangeCount += data.sentenceChangeCount
        }
    }}

    /**
     * Holds mutable totals that callers increment directly; putUserActionSummaryData reads them
     * when the leave-page event is built.
     */
    data class ViewingSummaryData(var totalDuration: Long = 0, var totalScrollOffset: Int = 0)

    data class EditSummaryData(
        var editCount: Int = 0,
        var undoCount: Int = 0,
        var redoCount: Int = 0,
        var titleChangeCount: Int = 0,
        var speakerChangeCount: Int = 0,
        var sentenceChangeCount: Int = 0
    )

    data class PlayingSummaryData(var playCount: Int = 0, var pauseCount: Int = 0)

    data class NavigationSummaryData(
        var viaSentenceNewFocus: Int = 0,
        var viaPlayerForwardButton: Int = 0,
        var viaPlayerBackwardButton: Int = 0,
        var viaPlayerSeekBar: Int = 0,
        var viaSearchNavigationButton: Int = 0
    )

    /**
     * Optional detail for PageView: Transcript adds fileID and t, and Folder adds folder_id and
     * folder_name.
     */
    sealed class PageDetailInfo {
        // fileID
        data class Transcript(val id: String, val startTime: Int = 0) : PageDetailInfo()
        data class Folder(val id: String, val name: String) : PageDetailInfo()
    }
}
