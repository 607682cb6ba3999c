/*
 * Timestamped start or stop recognition request with an external-file flag.
 */
package tw.welvivel.Yating.Controller.Asr

data class YatingAsrCommand(
    val command: YatingAsrDefine.COMMAND,
    val blExternalFile: Boolean = false,
    val ts: Long = System.currentTimeMillis(),
)
