/*
 * Recognized text tagged with the session that produced it.
 */
package tw.welvivel.Yating.Controller.Asr

data class YatingAsrResult(
    val session: Int,
    val text: String,
)
