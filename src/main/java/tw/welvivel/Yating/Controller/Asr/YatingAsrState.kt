/*
 * Service-level recognition state, timestamped when it is created.
 */
package tw.welvivel.Yating.Controller.Asr

data class YatingAsrState(
    val state: YatingAsrDefine.STATE,
    val ts: Long = System.currentTimeMillis(),
)
