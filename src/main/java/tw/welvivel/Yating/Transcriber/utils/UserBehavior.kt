/*
 * Holds mutable session timings, a counter and text fields, all defaulted so an instance can start
 * empty.
 */
package tw.welvivel.Yating.Transcriber.Utils

/**
 * Equality and hashCode use all twelve mutable properties, so changing one alters them.
 */
data class UserBehavior(
    var ready_start_ts: Double = 0.0,
    var ready_stop_ts : Double = 0.0,
    var start_ts : Double = 0.0,
    var stop_ts : Double = 0.0,
    var disconnect_cnt : Long = 0L,
    var title : String = "",
    var id: String = "Unknown",
    var note_id: String = "Unknown",
    var duration : Double = 0.0,

    var ready_start_duration : Double = 0.0,
    var ready_stop_duration : Double = 0.0,
    var blFromFile: Boolean = false
)
