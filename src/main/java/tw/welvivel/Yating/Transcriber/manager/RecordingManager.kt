/*
 * Keeps one process-wide recording session: the RecordingService it drives, plus LiveData for
 * state, transcript items, volume and elapsed milliseconds. prepare binds a service and the shared
 * listener, moves to INITIALIZING and requests an ASR server; service state callbacks then move
 * the session to STANDBY, which posts service.start(), and to RECORDING, which starts a 500 ms
 * timer. Recognized sentences and server notifications become TranscriptItems, with unfinished
 * sentences replaced in place, and publishItems posts a trimmed copy of the list. stop() moves to
 * STOPPING, and the STOPPED state, reported by the service, detaches it and clears the transcript.
 */
package tw.welvivel.Yating.Transcriber.manager

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.ApiClient
import tw.welvivel.Yating.Controller.Asr.ASRCommand.Notification
import tw.welvivel.Yating.Controller.Asr.ASRCommand.Pipe
import tw.welvivel.Yating.Controller.Asr.ASRCommand.Pipe.Sentence
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.service.RecordingService
import tw.welvivel.Yating.Transcriber.service.RecordingService.ServiceState
import tw.welvivel.Yating.Transcriber.types.TrackingEvent
import com.amplitude.api.Amplitude
import java.io.FileOutputStream
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * 錄音管理器 (Singleton)
 */

object RecordingManager {
    /** 錄音狀態 */

    enum class State(val labelRes: Int) {
        INITIALIZING(R.string.recording_initializing),
        STANDBY(R.string.recording_standby),
        RECORDING(R.string.recording_recording),
        PAUSED(R.string.recording_paused),
        STOPPING(R.string.recording_stopping),
        STOPPED(R.string.recording_stopped)
    }

    /**
     * Receives service errors forwarded unchanged by serviceCallbacks.onError; nothing else in
     * this object reacts to errors.
     */
    interface ErrorListener {
        fun onError(error: RecordingService.ASRServiceError)
    }

    /**
     * state and recordingState are two read-only views of this one LiveData, so observers of
     * either see every change made by updateState.
     */
    @JvmField val mutableState = MutableLiveData<State>()
    @JvmField val state: LiveData<State> = mutableState
    @JvmField val recordingState: LiveData<State> = mutableState

    /**
     * text and recordingName both expose this single value; updateState(INITIALIZING) resets it to
     * an empty string.
     */
    @JvmField val mutableText = MutableLiveData<String>()
    @JvmField val text: LiveData<String> = mutableText
    @JvmField val recordingName: LiveData<String> = mutableText

    /**
     * A Sentence carries the recognizer's begin and end times, or 0.0 when those are null. A
     * SystemMessage carries text already formatted from string resources.
     */
    sealed class TranscriptItem {
        data class Sentence(var content: String, val startTime: Double, val endTime: Double) : TranscriptItem()
        data class SystemMessage(val message: String) : TranscriptItem()
    }

    /**
     * Backing list that callbacks and updateState change in place. publishItems posts copies of
     * it; only init publishes this list object itself.
     */
    val items = ArrayList<TranscriptItem>()
    val mutableItems = MutableLiveData<List<TranscriptItem>>()
    @JvmField val itemsData: LiveData<List<TranscriptItem>> = mutableItems
    @JvmField val transcriptData: LiveData<List<TranscriptItem>> = mutableItems

    /**
     * Set by prepare and cleared when the state becomes STOPPED. onStateChanged ignores callbacks
     * from any other service instance.
     */
    @JvmField var service: RecordingService? = null
    /**
     * When false, reaching STANDBY posts nothing, so service.start() is not called from this
     * object.
     */
    var notifyEnabled = true
    var errorListener: ErrorListener? = null

    /**
     * Cleared to null whenever a new session enters INITIALIZING.
     */
    @JvmField var sessionId: String? = null

    /** 音量 */

    @JvmField val mutableVolume = MutableLiveData<Double>()
    /**
     * volumeLevel is the mutable LiveData itself, while volume is a read-only view of the same
     * object.
     */
    @JvmField val volumeLevel = mutableVolume
    val volume: LiveData<Double> = mutableVolume

    /** 錄音計時 */

    val mutableElapsed = MutableLiveData<Int>()
    /**
     * Elapsed recording time in milliseconds, written only through setElapsed.
     */
    @JvmField val elapsed: LiveData<Int> = mutableElapsed
    @JvmField val recordingTime: LiveData<Int> = mutableElapsed

    /**
     * Non-null only between entering RECORDING and the next stopTimer call. RECORDING checks it so
     * a repeated entry never starts a second timer.
     */
    var timer: Timer? = null
    /**
     * Elapsed value captured when the timer starts; each tick adds the time since startTime to it.
     */
    @JvmField var baseElapsedMs = 0
    @JvmField var startTime = Date()

    /**
     * Starting values. Negative infinity is also the volume that stop() posts, and it is what
     * observers see before any reading arrives.
     */
    init {
        mutableState.setValue(State.STOPPED)
        mutableText.setValue("")
        mutableItems.setValue(items)
        mutableElapsed.setValue(0)
        mutableVolume.setValue(Double.NEGATIVE_INFINITY)
    }

    /**
     * One listener object shared by every service that prepare binds, so lastPartial keeps its
     * value across sessions.
     */
    val serviceCallbacks = object : RecordingService.RecordingListener {
        // Holds isFinalized of the last accepted sentence. When true, the next sentence opens a
        // new item; when false, it replaces the previous one.
        var lastPartial = true

        override fun onStateChanged(service: RecordingService, oldState: ServiceState) {
            if (this@RecordingManager.service != service) return

            val newState = service.state
            Log.i(TAG, "onServiceStateChanged: $oldState -> $newState")

            // The first matching branch wins. For example, Reconnecting to Recording only logs
            // OnReconnected and never reaches the Connecting branch, and STANDBY is set only after
            // a Connecting to Recording change.
            when {
                oldState == ServiceState.Connecting && newState == ServiceState.Recording -> updateState(State.STANDBY)
                oldState == ServiceState.Recording && newState is ServiceState.Recognizing -> updateState(State.RECORDING)
                // Only a state equal to Reconnecting(0) adds the reconnect message, so later
                // retries with higher counts add nothing.
                newState == ServiceState.Reconnecting(0) -> {
                    val event = TrackingEvent.Recording.Service.OnReconnecting()
                    logEvent(event)

                    val message = service.getString(R.string.recording_system_message_reconnect)
                    items.add(TranscriptItem.SystemMessage(message))
                    publishItems()
                }
                oldState is ServiceState.Reconnecting && newState == ServiceState.Recording -> {
                    val event = TrackingEvent.Recording.Service.OnReconnected(
                        oldState.retryCount
                    )
                    logEvent(event)
                }
                // Any change to Stopped ends the session. It logs an abort event first when the
                // service was still reconnecting.
                newState == ServiceState.Stopped -> {
                    if (oldState is ServiceState.Reconnecting) {
                        val event = TrackingEvent.Recording.Service.OnReconnectionAbort(
                            oldState.retryCount
                        )
                        logEvent(event)
                    }
                    updateState(State.STOPPED)
                }
            }
        }

        override fun onVolumeChanged(service: RecordingService, volume: Double) {
            // Readings are dropped unless the state is RECORDING, so STANDBY and PAUSED leave the
            // last posted level in place.
            if (state.value == State.RECORDING) {
                mutableVolume.postValue(volume)
            }
        }

        override fun onCommand(service: RecordingService, command: Notification) {
            Log.i(TAG, "onNotificationReceived: $command")
            when (command) {
                Notification.Started -> {
                    val event = TrackingEvent.Recording.Server.OnConnected()
                    logEvent(event)
                }
                is Notification.DurationHint -> {
                    // Seconds: maxDuration 3600.0 and duration 2000.0 leave 1600, which is under
                    // 1800. The message then shows 60 and 33 (minutes).
                    if ((command.maxDuration - command.duration) < 1800.0) {
                        val event = TrackingEvent.Recording.Server.OnDurationHint()
                        logEvent(event)

                        // Integer division drops the remainder. 2000 seconds becomes 33 minutes.
                        val message = service.getString(
                            R.string.recording_system_message_duration_hint,
                            command.maxDuration.toInt() / 60,
                            command.duration.toInt() / 60
                        )
                        items.add(TranscriptItem.SystemMessage(message))
                        publishItems()
                    }
                }
                is Notification.OverDurationLimit -> {
                    val event = TrackingEvent.Recording.Server.OnOverDurationLimit()
                    logEvent(event)

                    val message = service.getString(
                        R.string.recording_system_message_over_duration_limit,
                        command.maxDuration.toInt() / 60
                    )
                    items.add(TranscriptItem.SystemMessage(message))
                    publishItems()

                    // The limit message is added before stop(), so it is published while the state
                    // is still active.
                    stop()
                }
                Notification.Finished -> {
                    val event = TrackingEvent.Recording.Server.OnReconnect()
                    logEvent(event)
                }
            }
        }

        override fun onSentence(service: RecordingService, sentence: Pipe.Sentence) {
            Log.i(TAG, "onSentenceReceived: $sentence")
            // A blank final result is dropped without updating lastPartial. The previous
            // unfinished sentence therefore stays on screen, and the next sentence still replaces
            // it.
            if (sentence.isFinalized && sentence.text.isBlank()) {
                Log.i(TAG, "onSentenceReceived: skip empty")
                return
            }

            val item = TranscriptItem.Sentence(sentence.text, sentence.beginTime ?: 0.0, sentence.endTime ?: 0.0)
            // Example: partial "A" is appended and the flag becomes false. Partial "AB" then
            // replaces "A", and final "ABC" replaces "AB" and sets the flag to true. The next
            // sentence is appended after it.
            if (lastPartial) {
                items.add(item)
                publishItems()
            } else {
                // replace the last partial item
                val index = items.indexOfLast { it is TranscriptItem.Sentence }
                if (index != -1)
                    items.removeAt(index)
                items.add(item)
                publishItems()
            }
            lastPartial = sentence.isFinalized
        }

        override fun onError(service: RecordingService, error: RecordingService.ASRServiceError) {
            Log.e(TAG, "onErrorReceived: $error")
            errorListener?.onError(error)
        }
    }

    /**
     * Order matters. The listener is attached before INITIALIZING clears the transcript and
     * elapsed time, and both happen before the asynchronous server request is sent.
     */
    fun prepare(service: RecordingService, outputStream: FileOutputStream) {
        this.service = service
        service.listener = serviceCallbacks
        updateState(State.INITIALIZING)
        // Sends the ASR account token as a bearer header. The response and outputStream go to
        // RecordingManagerPrepareCallback.
        ApiClient.transcriptApi.getAsrServer("Bearer ${ASRAccountManager.accountToken}").enqueue(RecordingManagerPrepareCallback(outputStream))
    }

    /**
     * Stops the service and forces STOPPED from any state. If the state is already STOPPED,
     * updateState returns early, and the service and listener are left attached.
     */
    fun reset() {
        service?.stop()
        updateState(State.STOPPED)
    }

    /**
     * Only moves to STOPPING. STOPPED comes later, when the service reports Stopped through
     * onStateChanged.
     */
    fun stop() {
        if (state.value == State.STOPPING || state.value == State.STOPPED) {
            Log.e(TAG, "stop error: invalid state ${state.value}")
            return
        }
        Log.d(TAG, "stop")

        updateState(State.STOPPING)
        service?.stop()
        // Posted after service.stop(), so volume observers return to the idle value even if a late
        // reading arrives first.
        mutableVolume.postValue(Double.NEGATIVE_INFINITY)
    }

    /**
     * Fixed Sentence values whose text changes step by step in long runs, with true passed only on
     * the final entry of the first and last runs.
     */
    val testSentences = listOf<Sentence>(
        Sentence("一首之中包含八行或以上的詩", false, 0.0, 0.0),
        Sentence("一首之中包含八行或以上的詩統稱為長詩", false, 0.0, 0.0),
        Sentence("一首之中包含八行或以上的詩統稱為長詩，如《孔雀東南飛》", false, 0.0, 0.0),
        Sentence("一首之中包含八行或以上的詩統稱為長詩，如《孔雀東南飛》。唐宋時人所作的古詩", false, 0.0, 0.0),
        Sentence("一首之中包含八行或以上的詩統稱為長詩，如《孔雀東南飛》。唐宋時人所作的古詩，也不乏八行以上的長詩", false, 0.0, 0.0),
        Sentence("一首之中包含八行或以上的詩統稱為長詩，如《孔雀東南飛》。唐宋時人所作的古詩，也不乏八行以上的長詩，如杜甫、元稹、白居易、李白等人的詩作。", true, 1.0, 9.0),

        Sentence("著名英雄史詩", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的長詩，作者", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的長詩，作者花了十三年心血", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的長詩，作者花了十三年心血寫成。全詩包括", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的長詩，作者花了十三年心血寫成。全詩包括近十萬個“頌”，即", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的長詩，作者花了十三年心血寫成。全詩包括近十萬個“頌”，即約十萬個雙行詩。", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的長詩，作者花了十三年心血寫成。全詩包括近十萬個“頌”，即約十萬個雙行詩。它的篇幅比古希臘荷馬的兩部萬餘行的著名史詩《伊里亞特》和《奧德賽》合在一起的八倍還要長。而中國藏族的《格薩爾》比世界五大史詩，比巴比倫的《吉爾伽美什》和《荷馬史詩》", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的長詩，作者花了十三年心血寫成。全詩包括近十萬個“頌”，即約十萬個雙行詩。它的篇幅比古希臘荷馬的兩部萬餘行的著名史詩《伊里亞特》和《奧德賽》合在一起的八倍還要長。而中國藏族的《格薩爾》比世界五大史詩，比巴比倫的《吉爾伽美什》和《荷馬史詩》，印度的兩大史詩，這五大史詩加起來的總和還要多。從我國政府現在搶救收集整理來看", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的長詩，作者花了十三年心血寫成。全詩包括近十萬個“頌”，即約十萬個雙行詩。它的篇幅比古希臘荷馬的兩部萬餘行的著名史詩《伊里亞特》和《奧德賽》合在一起的八倍還要長。而中國藏族的《格薩爾》比世界五大史詩，比巴比倫的《吉爾伽美什》和《荷馬史詩》，印度的兩大史詩，這五大史詩加起來的總和還要多。從我國政府現在搶救收集整理來看，《格薩爾》有", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的長詩，作者花了十三年心血寫成。全詩包括近十萬個“頌”，即約十萬個雙行詩。它的篇幅比古希臘荷馬的兩部萬餘行的著名史詩《伊里亞特》和《奧德賽》合在一起的八倍還要長。而中國藏族的《格薩爾》比世界五大史詩，比巴比倫的《吉爾伽美什》和《荷馬史詩》，印度的兩大史詩，這五大史詩加起來的總和還要多。從我國政府現在搶救收集整理來看，《格薩爾》有一百二十部，將近", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的長詩，作者花了十三年心血寫成。全詩包括近十萬個“頌”，即約十萬個雙行詩。它的篇幅比古希臘荷馬的兩部萬餘行的著名史詩《伊里亞特》和《奧德賽》合在一起的八倍還要長。而中國藏族的《格薩爾》比世界五大史詩，比巴比倫的《吉爾伽美什》和《荷馬史詩》，印度的兩大史詩，這五大史詩加起來的總和還要多。從我國政府現在搶救收集整理來看，《格薩爾》有一百二十部，將近一百萬詩行，", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的長詩，作者花了十三年心血寫成。全詩包括近十萬個“頌”，即約十萬個雙行詩。它的篇幅比古希臘荷馬的兩部萬餘行的著名史詩《伊里亞特》和《奧德賽》合在一起的八倍還要長。而中國藏族的《格薩爾》比世界五大史詩，比巴比倫的《吉爾伽美什》和《荷馬史詩》，印度的兩大史詩，這五大史詩加起來的總和還要多。從我國政府現在搶救收集整理來看，《格薩爾》有一百二十部，將近一百萬詩行，兩千多萬字", false, 0.0, 0.0),
        Sentence("著名英雄史詩《格薩爾》是世界上最長的一部史詩，被譽為東方的《伊利亞特》，在國際學術界享有盛譽，至今仍在藏、蒙等少數民族中相傳。以前一直被人認為世界上最長的詩歌作品是印度古代詩人廣博仙人寫的史詩《摩訶婆羅多》，這是一部描述古代民族戰爭的長詩，作者花了十三年心血寫成。全詩包括近十萬個“頌”，即約十萬個雙行詩。它的篇幅比古希臘荷馬的兩部萬餘行的著名史詩《伊里亞特》和《奧德賽》合在一起的八倍還要長。而中國藏族的《格薩爾》比世界五大史詩，比巴比倫的《吉爾伽美什》和《荷馬史詩》，印度的兩大史詩，這五大史詩加起來的總和還要多。從我國政府現在搶救收集整理來看，《格薩爾》有一百二十部，將近一百萬詩行，兩千多萬字，這裡還不包括眾多的異文本。", true, 1.1111111E6, 2.2222222E6)
    )

    /**
     * Fixed Notification values covering DurationHint, Finished and OverDurationLimit, each of
     * which onCommand handles in its own branch.
     */
    val durationLimits = listOf<Notification>(
        Notification.DurationHint(420.0, 60.0),
        Notification.DurationHint(3600.0, 600.0),
        Notification.DurationHint(300.0 * 100.0, 60.0 * 100.0),
        Notification.Finished,

        Notification.DurationHint(240.0, 60.0),
        Notification.DurationHint(1800.0, 600.0),
        Notification.DurationHint(120.0 * 100.0, 60.0 * 100.0),
        Notification.Finished,
        Notification.OverDurationLimit(360.0),
        Notification.OverDurationLimit(3000.0),
        Notification.OverDurationLimit(240.0 * 100.0),
        Notification.Finished,
        Notification.OverDurationLimit(180.0),
        Notification.OverDurationLimit(1200.0)
    )

    /**
     * Uses setValue, which LiveData requires on the main thread, so every caller, including the
     * service callbacks, must run there. The new state is visible before the side effects below,
     * which mostly use postValue and arrive later.
     */
    fun updateState(state: State) {
        // Re-entering the same state is ignored, so side effects such as clearing items or
        // starting the timer run once per change.
        if (mutableState.value == state) {
            Log.i(TAG, "updateState return: already in $state")
            return
        }

        Log.i(TAG, "updateState ${mutableState.value} -> $state")
        mutableState.setValue(state)
        when (state) {
            State.INITIALIZING -> {
                // Resets everything tied to the previous session before the new server request
                // completes.
                items.clear()
                publishItems()

                mutableText.postValue("")
                sessionId = null
                setElapsed(0)
            }
            State.STANDBY -> {
                if (notifyEnabled) {
                    // Posting delays service.start() until the current callback and state update
                    // have finished on the main thread.
                    val handler = Handler(Looper.getMainLooper())
                    handler.post(RecordingTask.startRecording)
                }
            }
            State.RECORDING -> {
                if (timer == null) {
                    startTime = Date()
                    // Resuming continues from the stored total. For example, pausing at 12000 ms
                    // and resuming gives 12500 ms at the tick 500 ms later.
                    baseElapsedMs = mutableElapsed.value!!
                    timer = Timer(/* isDaemon */ false)
                    timer?.scheduleAtFixedRate(RecordingTimerTask(), 0, 500)
                }
            }
            // Stopping the timer here stores the final elapsed time, which RECORDING later reads
            // as its base.
            State.PAUSED, State.STOPPING -> {
                stopTimer()
            }
            State.STOPPED -> {
                // A service that drops to Stopped without STOPPING (network failure, aborted
                // reconnection) still halts the timer, so the next RECORDING starts a fresh one.
                stopTimer()
                // Detaching the listener before dropping the reference means that service sends no
                // further callbacks here.
                service?.listener = null
                service = null

                items.clear()
                publishItems()
            }
        }
    }

    /**
     * Safe to call when no timer exists: elapsed is then left unchanged and timer stays null.
     */
    fun stopTimer() {
        timer?.let {
            it.cancel()
            it.purge()

            val currentTime = Date()
            // Same formula as RecordingTimerTask, so the stored value includes the partial
            // interval since the last tick.
            val diffInMs = (currentTime.time - startTime.time).toInt()
            setElapsed(baseElapsedMs + diffInMs)
        }
        timer = null
    }

    /**
     * Example: at 361 items, the first 241 are dropped and the newest 120 remain. Below 361,
     * nothing is trimmed.
     */
    fun publishItems() {
        // Keep only the latest 120 items once the list grows beyond 360
        if (items.size > 360) {
            val subList = items.subList(items.size - 120, items.size).toList()
            items.clear()
            items.addAll(subList)
        }
        // Posts a copy, so later in-place changes to items never alter a list an observer already
        // received.
        mutableItems.postValue(items.toList())
    }

    /**
     * Uses postValue, so the timer thread can call this as well as the main thread.
     */
    fun setElapsed(ms: Int) {
        mutableElapsed.postValue(ms)
    }

    /**
     * Sends the event's type and properties to the default Amplitude instance.
     */
    private fun logEvent(event: TrackingEvent) {
        val client = Amplitude.getInstance()
        val eventType = event.eventType
        val properties = event.eventProperties
        client.logEvent(eventType, properties)
    }

    /**
     * Runs on the Timer's own thread every 500 ms, starting immediately. It reads startTime and
     * baseElapsedMs, which are set before scheduling.
     */
    class RecordingTimerTask : TimerTask() {
        override fun run() {
            val diffInMs = (Date().time - startTime.time).toInt()
            setElapsed(baseElapsedMs + diffInMs)
        }
    }

    object RecordingTask {
        /**
         * Reads service when it runs, not when it is posted, so a service cleared in between is
         * simply skipped.
         */
        val startRecording = Runnable { service?.start() }
    }

}

private const val TAG = "RecordingManager"
