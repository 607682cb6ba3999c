/*
 * Event posted at every socket state change, tagged with its session number.
 */
package tw.welvivel.Yating.Controller.Asr

data class YatingAsrWsState (
    val session: Int,
    val state: YatingAsrWebSocket.STATE
)
