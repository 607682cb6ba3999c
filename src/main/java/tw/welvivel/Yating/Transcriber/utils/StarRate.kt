/*
 * One star rating of a note; ts defaults to the time of creation.
 */
package tw.welvivel.Yating.Transcriber.Utils

data class StarRate(
    val star: Int,
    val user_id: String,
    val note_id: String,
    val word_cnt: Int,
    val ts: Double = Utils.getCurrentTimeInSec()
)
