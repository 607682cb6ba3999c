/*
 * Pairs a session number with a YatingAsrController state, in the same shape as the socket state
 * event.
 */
package tw.welvivel.Yating.Controller.Asr

data class YatingMicState (
    val session: Int,
    val state: YatingAsrController.STATE
)
