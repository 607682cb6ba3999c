/*
 * Gson model of one "url" field, null when the JSON lacks it.
 */
package tw.welvivel.Yating.Transcriber.models

import com.google.gson.annotations.SerializedName

data class ResASRUrl(
    @SerializedName("url")
    val url: String?
)
