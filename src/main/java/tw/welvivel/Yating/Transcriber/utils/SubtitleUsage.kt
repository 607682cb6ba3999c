/*
 * Subtitle start and stop times; 0.0 means unset, and logSubtitle skips those.
 */
package tw.welvivel.Yating.Transcriber.Utils

data class SubtitleUsage(
    var start_ts: Double = 0.0,
    var stop_ts: Double = 0.0
)
