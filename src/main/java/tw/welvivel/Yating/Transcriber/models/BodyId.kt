/*
 * Gson model whose id is serialized under the JSON key "eid".
 */
package tw.welvivel.Yating.Transcriber.models

import com.google.gson.annotations.SerializedName

data class BodyId(
    @SerializedName("eid")
    val id: String
)
