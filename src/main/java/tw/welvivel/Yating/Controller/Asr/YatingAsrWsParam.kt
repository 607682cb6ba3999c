/*
 * Socket settings: signing key, identifiers sent when opening a session, server address, and
 * whether results stay raw JSON.
 */
package tw.welvivel.Yating.Controller.Asr

data class YatingAsrWsParam (
    val key: String = "",
    val lang: Int = YatingAsrDefine.LANGUAGE.Chinese.code,
    val userId: String = "unknown",
    val noteId: String = "unknow",
    val isExportRaw: Boolean = false,
    val agreePrivacy: Boolean = true,
    var url: String = "wss://speech-service.example/ime/ws/1/",
    var gatekeeper: String = "ime"
)
