/*
 * Moves OkHttp WebSocket callbacks onto the thread of the given Handler and reports each one to a
 * single callback as an EVENT plus a string. close() clears the Handler's queue so that queued
 * events are not delivered afterward.
 */
package tw.welvivel.Yating.Controller.Asr

import android.os.Handler
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class WsListener(private val mHandler: Handler, val callback: (WebSocket, EVENT, String) -> Unit) : WebSocketListener() {

    enum class EVENT {
        Open,
        Failure,
        Message,
        Closed
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        mHandler.post {
            callback(webSocket, EVENT.Open, "")
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        mHandler.post {
            // The string comes from the HTTP response message, not the Throwable. If there is no
            // response, Kotlin's null toString() passes the text "null".
            callback(webSocket, EVENT.Failure, response?.message.toString())
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        mHandler.post {
            callback(webSocket, EVENT.Message, text)
        }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        mHandler.post {
            callback(webSocket, EVENT.Closed, reason)
        }
    }

    fun close() {
        // Passing null removes every pending callback and message on this Handler, including posts
        // that did not come from this listener.
        mHandler.removeCallbacksAndMessages(null)
    }
}
