/*
 * Streams audio to a speech recognition server over an OkHttp WebSocket after a JSON
 * authentication handshake. The inner listener reposts every OkHttp callback to the main looper,
 * and handleEvent uses them to move State from STANDBY through CONNECTED and REQUESTING_AUTH to
 * AUTHENTICATED, reporting each change to StateListener. After connect(), the open event sends the
 * auth JSON. A reply with status "ok" and a voice_eid then flushes buffered audio, and later text
 * messages go to onMessage. A failure, a closing socket or a rejected reply returns the state to
 * STANDBY.
 */
package tw.welvivel.Yating.Controller.Asr

import android.os.Build
import android.os.Handler
import android.os.Looper

import tw.welvivel.Yating.Controller.Asr.YatingAsrDefine.AudioChunkConfig as AudioConfig

import com.alibaba.fastjson.JSONObject

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import com.orhanobut.logger.Logger

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString.Companion.toByteString

class ASRWebSocket(private val url : String, private val authInfo : AuthInfo) {
    data class AuthInfo(val token: String, val title: String, val onVoiceReceived: (String) -> Unit)
    enum class State { STANDBY, CONNECTED, REQUESTING_AUTH, AUTHENTICATED }
    interface StateListener {
        // previousState is the one that was left, not the new one
        fun onStateChanged(asr : ASRWebSocket, previousState : State)
        fun onMessage(asr : ASRWebSocket, message: String)
    }
    /**
     * Posts each OkHttp callback to the given Handler, so eventHandler and all state changes run
     * on that handler's thread rather than OkHttp's. A closing socket is reported when onClosing
     * fires, and its close reason is passed as the message.
     */
    private class InternalWebSocketListener(private val handler: Handler, private val eventHandler : (WebSocket, EVENT, String) -> Unit) : WebSocketListener() {
        enum class EVENT {Open, Failure, Message, Closed}
        override fun onOpen(webSocket: WebSocket, response: Response) { handler.post { eventHandler(webSocket, EVENT.Open, "") } }
        /**
         * The message is the HTTP response message, or the text "null" when there was no response.
         * The Throwable itself is not passed on.
         */
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { handler.post { eventHandler(webSocket, EVENT.Failure, "${response?.message ?: response}") } }
        override fun onMessage(webSocket: WebSocket, text: String) { handler.post { eventHandler(webSocket, EVENT.Message, text) } }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { handler.post { eventHandler(webSocket, EVENT.Closed, reason) } }
    }
    companion object {
        // maximum number of buffered audio chunks: 640000 bytes' worth
        val MAX_BUFFER_BYTES = 640000 / AudioConfig.chunkSize
    }
    var listener : StateListener? = null

    var state: State = State.STANDBY
    private val internalListener : InternalWebSocketListener
    private var webSocket : WebSocket? = null
    private val okHttpClient = OkHttpClient.Builder().build()
    private val pendingAudio = mutableListOf<ByteArray>()
    private var started: Boolean = false

    init {
        internalListener = InternalWebSocketListener(Handler(Looper.getMainLooper()), ::handleEvent)
    }

    private fun handleEvent(webSocket : WebSocket, event : InternalWebSocketListener.EVENT, message : String) {
        // Events from any socket other than the current one are dropped, including one that
        // connect() has since replaced. This stops a stale close or failure from resetting the new
        // connection's state.
        if (webSocket != this.webSocket)
            return
        when (event) {
            InternalWebSocketListener.EVENT.Open -> {
                // Two transitions happen on open, so the listener is called twice, first with
                // STANDBY and then with CONNECTED as the previous state.
                val prevState = state
                state = State.CONNECTED
                listener?.onStateChanged(this, prevState)
                val json = JSONObject()
                val device = JSONObject()
                json["token"] = authInfo.token
                json["mic"] = "android mobile device"
                json["name"] = authInfo.title
                device["brand"] = Build.BRAND
                device["manufacturer"] = Build.MANUFACTURER
                device["model"] = Build.MODEL
                device["version"] = Build.VERSION.SDK_INT

                json["device"]=device
                // The logged copy leaves out the token, and only that copy is filtered. The full
                // json is sent.
                Logger.d("auth json: ${JSONObject(json.filterKeys { it != "token" })}")
                val connectedState = state
                state = State.REQUESTING_AUTH
                listener?.onStateChanged(this, connectedState)
                this.webSocket?.send(json.toJSONString())
            }
            InternalWebSocketListener.EVENT.Failure -> {
                Logger.e("websocket failed: $message")
                val prevState = state
                state = State.STANDBY
                listener?.onStateChanged(this, prevState)
            }
            InternalWebSocketListener.EVENT.Message -> {
                // Text received in STANDBY is ignored. Before authentication, every message is
                // parsed as the auth reply.
                when(state) {
                    State.CONNECTED,State.REQUESTING_AUTH->{
                        val json = Json.parseToJsonElement(message).jsonObject
                        // A reply with no status key leaves the state unchanged. Any status other
                        // than "ok", or "ok" without a voice_eid, counts as a rejection.
                        json["status"]?.let { status ->
                            if (status.jsonPrimitive.content == "ok" && json["voice_eid"] != null){
                                authInfo.onVoiceReceived(json["voice_eid"]!!.jsonPrimitive.content)
                                val prevState = state
                                state = State.AUTHENTICATED
                                listener?.onStateChanged(this, prevState)
                                // Buffered chunks are sent in the order they were added, and the
                                // buffer is then emptied.
                                pendingAudio.forEach { bytes ->
                                    this.webSocket?.send(bytes.toByteString())
                                }
                                pendingAudio.clear()
                            } else {
                                Logger.e("auth failed: "+message)
                                val prevState = state
                                state = State.STANDBY
                                listener?.onStateChanged(this, prevState)
                            }
                        }
                    }
                    State.AUTHENTICATED -> {
                        listener?.onMessage(this, message)
                    }
                    else->{}
                }
            }
            InternalWebSocketListener.EVENT.Closed -> {
                val prevState = state
                state = State.STANDBY
                listener?.onStateChanged(this, prevState)
            }
        }
    }
    fun connect() {
        if (started)
            return

        val request = Request.Builder().url(url).build()
        Logger.d("connect url: $url")
        // Any previous socket is closed with the normal-closure code 1000 before it is replaced.
        // Its later events then fail the identity check in handleEvent.
        webSocket?.close(1000,"")
        webSocket = okHttpClient.newWebSocket(request, internalListener)
    }
    /**
     * Sends the bytes whatever the state is, with no buffering.
     */
    fun send(bytes: ByteArray) {
        webSocket?.send(bytes.toByteString())
    }
    fun close() {
        webSocket?.close(1000, "")
    }
    fun sendAudio(bytes: ByteArray) {
        // Chunks are buffered only when the state is AUTHENTICATED and either there is no socket
        // or OkHttp refuses the send. In any other state the chunk counts as sent and is
        // discarded.
        val sent = if(state == State.AUTHENTICATED)
            webSocket?.send(bytes.toByteString())?:false
        else  true
        if(!sent) {
            pendingAudio.add(bytes)
            // If chunkSize were 3200, the limit would be 200 chunks. Adding a 201st chunk drops
            // the oldest one, so the newest 200 remain.
            if(MAX_BUFFER_BYTES < pendingAudio.size){
                pendingAudio.removeAt(0)
            }
        }
    }
}
