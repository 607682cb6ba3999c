/*
 * Gson model with one field, url, mapped to the JSON key "url".
 */
package tw.welvivel.Yating.Transcriber.models

import com.google.gson.annotations.SerializedName

data class BodyUrl(
    @SerializedName("url")
    val url: String
)
