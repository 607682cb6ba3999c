/*
 * Streams audio chunks to a speech-recognition server over an OkHttp WebSocket and posts results
 * and connection-state changes on EventBus. connect opens a socket whose listener events come back
 * through handleEvent. Open triggers authorize, and in Connecting state, replies drive
 * challenge-response auth; success flushes audio cached meanwhile. Socket failure or auth
 * rejection schedules a retry through the Handler. waitAndClose sends an empty chunk, keeps
 * forwarding results until one marks end of audio, then closes; after it, connect and retries do
 * nothing.
 */
package tw.welvivel.Yating.Controller.Asr

import android.os.Handler
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString.Companion.toByteString
import org.greenrobot.eventbus.EventBus

class YatingAsrWebSocket (private val mHandler: Handler,
                          private val mSession: Int) {

    enum class STATE { Connecting, Connected, UnAuthorized, Closing, Closed, Failed }
    private var mParam     = YatingAsrWsParam()
    private var mState     = STATE.Closed

    private var mBufferList = mutableListOf<ByteArray>()
    /**
     * Maximum number of cached chunks, i.e. sampleRate*2*20 bytes' worth; for example sampleRate
     * 16000 and chunkSize 3200 give 200 chunks, beyond which the oldest is dropped.
     */
    private val BUFFER_LIMIT = YatingAsrDefine.AudioChunkConfig.sampleRate * 2 * 20 / YatingAsrDefine.AudioChunkConfig.chunkSize

    private val mHttpClient = OkHttpClient.Builder()
        .pingInterval(10, TimeUnit.SECONDS)
        .build()!!

    private var mConnection: WebSocket? = null
    private val mListener = WsListener(mHandler, ::handleEvent)
    private var mblClosed: Boolean = false

    fun setParam(param: YatingAsrWsParam) {
        mParam = param
        Logger.i("WS: $mParam")
    }

    fun connect() {
        // Once waitAndClose has run, this returns early, so a pending retry cannot reopen the
        // socket.
        if(mblClosed) return
        val request = Request.Builder().url(mParam.url).build()

        // The previous socket is closed before being replaced; its later events are then ignored
        // by the identity check in handleEvent.
        mConnection?.close(1000, "")
        mConnection = mHttpClient.newWebSocket(request, mListener)
        setState(STATE.Connecting)
    }

    fun waitAndClose() {
        mblClosed = true
        mHandler.removeCallbacks(mReconnectRunnable)
        // The empty chunk is sent while still Connected; state then becomes Closing without an
        // event, and the socket is closed only when a message reports end of audio.
        if(isConnected()) { sendRawAudio(byteArrayOf()); mState = STATE.Closing }
        else doClose()
    }

    fun isConnected() = (STATE.Connected == mState)

    private fun doClose() {
        mListener.close()
        // OkHttp returns false when the socket is already closing or closed, so no Closed event
        // will come and the state is set here instead.
        if(mConnection?.close(1000, "") == false)
            onConnectionClosed()
    }

    fun sendRawAudio(chunk: ByteArray) {
        // rc is true whenever not Connected, so the check below caches on either condition: not
        // yet connected, or a send that OkHttp refused.
        val rc = if (STATE.Connected == mState)
            (mConnection?.send(chunk.toByteString(0, chunk.size)) ?: false)
            else true
        if( STATE.Connected != mState || !rc) {
            // cache the chunk, dropping the oldest beyond the limit
            // (also while connecting or authorizing: onConnectionSuccess sends the cache)
            mBufferList.add(chunk)
            if( BUFFER_LIMIT < mBufferList.size )
                mBufferList.removeAt(0)
        }
    }

    private fun handleEvent(connection: WebSocket, ev: WsListener.EVENT, msg: String) {
        // Events from a socket that connect has since replaced are dropped.
        if(connection != mConnection) return

        when (ev) {
            WsListener.EVENT.Open       -> authorize()
            WsListener.EVENT.Failure   -> onConnectionFailed(msg)
            WsListener.EVENT.Closed    -> onConnectionClosed()
            WsListener.EVENT.Message -> {

                when (mState) {
                    STATE.Connecting -> doAuth(msg)
                    STATE.Connected -> onMessage(msg)
                    STATE.Closing -> {
                        onMessage(msg)
                        if(isEnd(msg)) doClose()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * A challenge is answered with a signature; status "ok" moves to Connected and flushes the
     * cache, any other status marks UnAuthorized and retries; messages with neither key are
     * ignored.
     */
    private fun doAuth(msg: String) {
        val jsonMsg = JSON.parseObject(msg)
        if(jsonMsg.containsKey("auth_challenge")) {
           dealNonce("${jsonMsg["auth_challenge"]}")
        } else if (jsonMsg.containsKey("status")) {
            if ("${jsonMsg["status"]}" == "ok")
                onConnectionSuccess()
            else
                onAuthFailed(jsonMsg.getString("detail"))
        }
    }

    private fun authorize() {
        val msg = JSONObject()
        msg["action"] = "open_session"
        msg["pipeline"] = mParam.gatekeeper
        msg["user_id"] = mParam.userId
        msg["user_note_id"] = mParam.noteId
        msg["i_agree"] = mParam.agreePrivacy

        // Sent on Open; the server's reply is expected to carry the auth_challenge handled by
        // doAuth.
        mConnection?.send(msg.toString())
    }

    private fun dealNonce(nonce: String) {
        // sign SHA1 with nonce
        val key = mParam.key
        // The signed text is the key, one space, then the nonce.
        val signature = StringEncryption.SHA1("$key $nonce")
        val str = "{\"authorization\": \"$signature\"}"
        mConnection?.send(str)
    }

    private fun onConnectionSuccess() {
        setState(STATE.Connected)

        // Cached chunks go out in arrival order, then the cache is emptied.
        mBufferList.forEach {
            mConnection?.send(it.toByteString(0, it.size))
        }
        mBufferList.clear()
    }

    private fun onConnectionFailed(msg: String) {
        Logger.e("websocket failed: $msg")
        setState(STATE.Failed)
        reconnect()
    }

    private fun onAuthFailed(msg: String) {
        Logger.e("auth failed: $msg")
        setState(STATE.UnAuthorized)
        reconnect()
    }

    private fun onConnectionClosed() {
        setState(STATE.Closed)
    }

    private fun onMessage(msg: String) {
        // Raw mode forwards the whole JSON; otherwise only a final sentence, or an empty string
        // for interim messages.
        val result = if(mParam.isExportRaw) YatingAsrResult(mSession, msg)
            else YatingAsrResult(mSession, extractFinalText(msg))
        EventBus.getDefault().post(result)
    }

    private val mReconnectRunnable: Runnable = Runnable {
        Logger.e("Retry!!")
        connect()
    }

    private fun reconnect(ms: Long = 1000L) {
        if(!mblClosed) {
            // Removing before posting leaves at most one pending retry.
            mHandler.removeCallbacks(mReconnectRunnable)
            mHandler.postDelayed(mReconnectRunnable, ms)
        }
    }

    private fun setState(state: STATE) {
        mState = state
        EventBus.getDefault().post( YatingAsrWsState(mSession, state) )
    }

    private fun isEnd(msg: String): Boolean {
        try {
            val jsonMsg = JSON.parseObject(msg)
            val asrPipe = jsonMsg["pipe"] as JSONObject
            return "${asrPipe.get("asr_eof")}".toBoolean()
        } catch (e: Exception) { Logger.e("exception: $e") }
        // A parse error or missing pipe counts as end, so a malformed reply while Closing still
        // closes the socket.
        return true
    }

    /**
     * For a pipe with asr_final true and asr_sentence "hi", returns "hi"; if asr_final is false or
     * asr_sentence is absent, returns "".
     */
    private fun extractFinalText(msg: String): String {
        var text = ""
        try {
            val jsonMsg = JSON.parseObject(msg)
            val asrPipe = jsonMsg["pipe"] as JSONObject

            if(asrPipe.containsKey("asr_final")
                && "${asrPipe["asr_final"]}".toBoolean()
                && asrPipe.containsKey("asr_sentence"))
                text = "${asrPipe["asr_sentence"]}"

        } catch (e: Exception) { Logger.e("exception: $e") }
        return text
    }
}
