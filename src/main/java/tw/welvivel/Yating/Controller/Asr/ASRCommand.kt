/*
 * Models each message exchanged with the speech-recognition module as one sealed hierarchy:
 * notifications about a recognition run, pipe events and recognized sentences, plus Unknown
 * carrying an unmatched raw message. Cases with a payload are decoded from JSON by their serial
 * names, using the shared json instance.
 */
package tw.welvivel.Yating.Controller.Asr

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Keep stops code shrinking from removing or renaming these classes.
 */
@Keep
sealed class ASRCommand {
    // Notification from ASR module
    sealed class Notification : ASRCommand() {
        object Started : Notification()

        @Serializable
        data class DurationHint(
            @SerialName("max_duarion") val maxDuration: Double,
            val duration: Double
        ) : Notification()

        @Serializable
        data class OverDurationLimit(
            @SerialName("max_duarion") val maxDuration: Double
        ) : Notification()

        object Finished : Notification()
    }

    sealed class Pipe : ASRCommand() {
        sealed class Event : Pipe() {
            object Start : Event()
            object Reset : Event()
            object Stop : Event()
            object Cancel : Event()
        }

        /**
         * Missing final and time keys fall back to the defaults below, so a bare sentence decodes
         * as not final with no timing.
         */
        @Serializable
        data class Sentence(
            @SerialName("asr_sentence") val text: String,
            @SerialName("asr_final") val isFinalized: Boolean = false,
            @SerialName("asr_begin_time") val beginTime: Double? = null,
            @SerialName("asr_end_time") val endTime: Double? = null
        ) : Pipe()
    }

    data class Unknown(val message: String) : ASRCommand()

    companion object {
        val json = Json {
            prettyPrint = true
            // Extra JSON keys are skipped rather than failing decoding.
            ignoreUnknownKeys = true
        }
    }
}
