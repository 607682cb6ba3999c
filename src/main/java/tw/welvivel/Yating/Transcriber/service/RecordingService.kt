/*
 * A client binds through LocalBinder and sets listener, fileOutputStream, webSocketUrl and
 * webSocketAuthInfo, then calls requestState(Connecting), which builds the AudioRecorder and opens
 * the ASRWebSocket. From then on the socket's state callbacks drive the service state, and start()
 * begins audio once Recording is reached. The recorder's callbacks forward each chunk to the
 * socket and each level to the listener, while server messages are parsed into ASRCommand values.
 * The stopping flag and the main-looper handler are shared by stop, fail and the reconnect path,
 * so an intended close can be told apart from a dropped connection.
 */
package tw.welvivel.Yating.Transcriber.service

import android.app.Service
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import tw.welvivel.Yating.Controller.Asr.ASRCommand
import tw.welvivel.Yating.Controller.Asr.ASRWebSocket
import tw.welvivel.Yating.Transcriber.media.AudioRecorder
import recording.AudioConfig
import java.io.FileOutputStream

/**
 * Foreground service of a live recording: records 16 kHz mono 16-bit audio with AudioRecorder into
 * fileOutputStream, streams each chunk through ASRWebSocket, and reports states, volume, server
 * notifications and sentences to its listener (RecordingManager).
 * Connecting → (authenticated) Recording → (start) Recognizing; a dropped socket while recording
 * goes to Reconnecting(retryCount) and back to Recording; stop or a fatal error → Stopped.
 */
class RecordingService : Service(), ASRWebSocket.StateListener, AudioRecorder.AudioListener {
    /**
     * Returned from onBind, so a client in the same process reaches the service object directly
     * through service.
     */
    inner class LocalBinder : Binder() {
        val service: RecordingService get() = this@RecordingService
    }

    sealed class ServiceState {
        object Connecting : ServiceState()
        object Recording : ServiceState()
        object Recognizing : ServiceState()
        data class Reconnecting(val retryCount: Int) : ServiceState()
        object Stopped : ServiceState()
        /**
         * The objects print as their simple class name in the state log line.
         */
        override fun toString(): String = javaClass.simpleName
    }

    enum class ASRServiceError { AudioRecordFailed, NetworkUnreachable, AuthenticationFailed, NoRecordingPermission, ServiceConnectionLost }

    interface RecordingListener {
        /**
         * Receives the previous state; the new one is read from service.state.
         */
        fun onStateChanged(service: RecordingService, oldState: ServiceState)
        fun onVolumeChanged(service: RecordingService, volume: Double)
        fun onCommand(service: RecordingService, command: ASRCommand.Notification)
        fun onSentence(service: RecordingService, sentence: ASRCommand.Pipe.Sentence)
        fun onError(service: RecordingService, error: ASRServiceError)
    }

    companion object {
        /**
         * Allows reconnect attempts with retry counts 0, 1 and 2; a drop that would make the count
         * 3 fails with NetworkUnreachable.
         */
        const val MAX_RETRY = 3
        const val RETRY_DELAY_MS = 1000L
    }

    private val binder = LocalBinder()
    /**
     * Carries the delayed reconnect attempts on the main looper; finish clears it, so no pending
     * attempt outlives a stop.
     */
    private val handler = Handler(Looper.getMainLooper())
    var listener: RecordingListener? = null
    var state: ServiceState = ServiceState.Stopped
        private set
    @JvmField var audioRecorder: AudioRecorder? = null
    @JvmField var asrWebSocket: ASRWebSocket? = null
    var fileOutputStream: FileOutputStream? = null
    var webSocketUrl: String? = null
    var webSocketAuthInfo: ASRWebSocket.AuthInfo? = null
    /**
     * Set by stop and fail, so the socket's later fall to STANDBY ends in finish instead of being
     * taken as a dropped connection; each new Connecting request clears it.
     */
    private var stopping = false

    override fun onBind(intent: Intent?): IBinder = binder

    private fun setState(newState: ServiceState) {
        val oldState = state
        // An equal state is dropped without a callback; data class equality means Reconnecting(1)
        // to Reconnecting(1) is dropped too, while Reconnecting(0) to Reconnecting(1) notifies.
        if (oldState == newState) return
        state = newState
        Log.d("RecordingService", "state $oldState -> $newState")
        listener?.onStateChanged(this, oldState)
    }

    /**
     * Only Connecting is requested from outside: it prepares the recorder and opens the socket.
     */
    fun requestState(newState: ServiceState) {
        // Any other state is applied directly, with no recorder or socket work.
        if (newState != ServiceState.Connecting) {
            setState(newState)
            return
        }
        stopping = false
        val recorder = AudioRecorder()
        // The recorder writes into whatever stream was set before this call, which may be null.
        recorder.outputStream = fileOutputStream
        recorder.listener = this
        // A SecurityException while creating the AudioRecord is reported as NoRecordingPermission,
        // and the service stops without ever entering Connecting.
        val audioRecord = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioConfig.BUFFER_SIZE * 2)
        } catch (e: SecurityException) {
            Log.e("RecordingService", "no recording permission: $e")
            listener?.onError(this, ASRServiceError.NoRecordingPermission)
            stopForeground(true)
            stopSelf()
            return
        }
        // A recorder that failed to initialize is released before AudioRecordFailed is reported.
        if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release()
            listener?.onError(this, ASRServiceError.AudioRecordFailed)
            stopForeground(true)
            stopSelf()
            return
        }
        recorder.audioRecord = audioRecord
        // The recorder waits in STANDBY; audio only flows once start() is called after
        // authentication.
        recorder.setState(AudioRecorder.State.STANDBY)
        audioRecorder = recorder
        // Connecting is set before the socket exists, so the listener hears it before any socket
        // callback.
        setState(ServiceState.Connecting)
        // webSocketUrl and webSocketAuthInfo must be set beforehand; a null value throws here.
        val socket = ASRWebSocket(webSocketUrl!!, webSocketAuthInfo!!)
        socket.listener = this
        asrWebSocket = socket
        socket.connect()
    }

    fun start() {
        // Before Connecting or after stop there is no recorder, and this does nothing.
        val recorder = audioRecorder ?: return
        recorder.start()
        // Recognizing is entered only if the recorder actually reached RECORDING.
        if (recorder.state == AudioRecorder.State.RECORDING) setState(ServiceState.Recognizing)
    }

    /**
     * Stops the recorder (closing the file) and closes the socket; the server's close ends in
     * Stopped. Without a socket the service stops at once.
     */
    fun stop() {
        // Once Stopped, further calls are ignored.
        if (state == ServiceState.Stopped) return
        stopping = true
        audioRecorder?.stop()
        audioRecorder = null
        val socket = asrWebSocket
        // A socket still in STANDBY never connected, so no close callback will come and the
        // teardown runs here instead.
        if (socket == null || socket.state == ASRWebSocket.State.STANDBY) finish() else socket.close()
    }

    private fun finish() {
        handler.removeCallbacksAndMessages(null)
        audioRecorder?.stop()
        audioRecorder = null
        // Detaching the listener and dropping the reference makes any later callback from this
        // socket fail the identity check in onStateChanged.
        asrWebSocket?.listener = null
        asrWebSocket = null
        stopForeground(true)
        stopSelf()
        // Stopped is set last, so the listener hears it after the teardown.
        setState(ServiceState.Stopped)
    }

    private fun fail(error: ASRServiceError) {
        // The error is reported even when already Stopped, but the teardown runs only once.
        listener?.onError(this, error)
        if (state != ServiceState.Stopped) {
            stopping = true
            finish()
        }
    }

    override fun onStateChanged(asr: ASRWebSocket, previousState: ASRWebSocket.State) {
        // Callbacks from a replaced or detached socket are ignored.
        if (asr != asrWebSocket) return
        val current = this.state
        when (asr.state) {
            ASRWebSocket.State.AUTHENTICATED -> {
                // After the first authentication the recorder stays in STANDBY until start();
                // after a reconnect, start() resumes recording at once.
                if (current == ServiceState.Connecting) {
                    setState(ServiceState.Recording)
                } else if (current is ServiceState.Reconnecting) {
                    setState(ServiceState.Recording)
                    start()
                }
            }
            ASRWebSocket.State.STANDBY -> when {
                // An intended close, or any STANDBY after Stopped, only finishes, and at most
                // once.
                stopping || current == ServiceState.Stopped -> if (current != ServiceState.Stopped) finish()
                // the server answered the auth message with an error
                previousState == ASRWebSocket.State.REQUESTING_AUTH -> fail(ASRServiceError.AuthenticationFailed)
                // The first connection never authenticated, so nothing is retried.
                current == ServiceState.Connecting -> fail(ASRServiceError.NetworkUnreachable)
                else -> {
                    // Example: a drop while Recognizing gives 0; failed retries from
                    // Reconnecting(0) give 1, then 2, then 3, which fails.
                    val retryCount = if (current is ServiceState.Reconnecting) current.retryCount + 1 else 0
                    if (retryCount >= MAX_RETRY) {
                        fail(ASRServiceError.NetworkUnreachable)
                    } else {
                        // A running recorder is paused while disconnected, and start() after
                        // re-authentication resumes it.
                        audioRecorder?.let { if (it.state == AudioRecorder.State.RECORDING) { it.setState(AudioRecorder.State.PAUSED); it.setRecording(false) } }
                        setState(ServiceState.Reconnecting(retryCount))
                        // The attempt runs only if the service is still Reconnecting after the
                        // delay, so a stop in between cancels it. It reuses the same socket
                        // object, so the identity check still passes.
                        handler.postDelayed({ if (this.state is ServiceState.Reconnecting) asr.connect() }, RETRY_DELAY_MS)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * After authentication ASRWebSocket hands every server message here: {"pipe":{...}} carries a
     * sentence or an event, {"notification":{"type":...}} a notification.
     */
    override fun onMessage(asr: ASRWebSocket, message: String) {
        // Malformed JSON or a failed decode becomes Unknown with the raw text instead of throwing.
        val command = try { parse(message) } catch (e: Exception) { ASRCommand.Unknown(message) }
        when (command) {
            is ASRCommand.Pipe.Sentence -> listener?.onSentence(this, command)
            is ASRCommand.Notification -> listener?.onCommand(this, command)
            else -> Log.d("RecordingService", "message: $command")
        }
    }

    private fun parse(message: String): ASRCommand {
        val json = ASRCommand.json.parseToJsonElement(message).jsonObject
        // "pipe" is checked before "notification"; inside it, an asr_sentence key wins over
        // asr_event.
        json["pipe"]?.jsonObject?.let { pipe ->
            if (pipe["asr_sentence"] != null) return ASRCommand.json.decodeFromJsonElement(ASRCommand.Pipe.Sentence.serializer(), pipe)
            return when (pipe["asr_event"]?.jsonPrimitive?.content) {
                "start" -> ASRCommand.Pipe.Event.Start
                "reset" -> ASRCommand.Pipe.Event.Reset
                "stop" -> ASRCommand.Pipe.Event.Stop
                "cancel" -> ASRCommand.Pipe.Event.Cancel
                else -> ASRCommand.Unknown(message)
            }
        }
        // duration_hint and over_duration_limit are decoded from the whole notification object.
        json["notification"]?.jsonObject?.let { notification ->
            return when (notification["type"]?.jsonPrimitive?.content) {
                "started" -> ASRCommand.Notification.Started
                "finished" -> ASRCommand.Notification.Finished
                "duration_hint" -> ASRCommand.json.decodeFromJsonElement(ASRCommand.Notification.DurationHint.serializer(), notification)
                "over_duration_limit" -> ASRCommand.json.decodeFromJsonElement(ASRCommand.Notification.OverDurationLimit.serializer(), notification)
                else -> ASRCommand.Unknown(message)
            }
        }
        // A message with neither key stays Unknown.
        return ASRCommand.Unknown(message)
    }

    override fun onAudioData(recorder: AudioRecorder, bytes: ByteArray) {
        // Each chunk goes to the socket as is, and is dropped when there is no socket.
        asrWebSocket?.sendAudio(bytes)
    }

    override fun onLevelChanged(recorder: AudioRecorder, level: Double) {
        listener?.onVolumeChanged(this, level)
    }
}
