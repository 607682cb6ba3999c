package tw.welvivel.Yating.Transcriber.Survey

import com.alibaba.fastjson.JSONObject

/**
 * Contract each survey page implements: validity, JSON answers, lock flag and holder-assigned
 * callbacks.
 */
interface SurveyFragment {
    fun isValid(): Boolean
    fun getInfo(): JSONObject
    fun needLockPage(): Boolean

    var setValid: ((Boolean) -> Unit)
    var goNext: (() -> Unit)
}
