/*
 * Collects shared constants: the command, state and language enums, intent extra keys,
 * external-file limits and the audio chunk settings.
 */
package tw.welvivel.Yating.Controller.Asr

import android.media.AudioFormat
import android.media.AudioRecord

/**
 * This class is only for putting constants.
 *
 */

class YatingAsrDefine {

    enum class COMMAND {
        Asr_Start,
        Asr_Stop
    }

    enum class STATE {
        Asr_Ready_To_Start,
        Asr_Started,
        Asr_Ready_To_Stop,
        Asr_Stopped,
        Service_Started,
    }

    /**
     * code gives each language a number: Chinese is 0 and English is 1.
     */
    enum class LANGUAGE(val code: Int) {
        Chinese(0),
        English(1);
    }

    companion object {
        const val INTENT_YATING_ASR_KEY = "yating_asr_key"
        const val INTENT_YATING_ASR_LANGUAGE = "yating_asr_language"
        const val INTENT_YATING_USER_ID = "yating_asr_user_id"
        const val INTENT_YATING_NOTE_ID = "yating_asr_note_id"
        const val INTENT_YATING_DEBUG_GATEKEEPER = "yating_debug_pipeline"
        const val INTENT_YATING_DEBUG_URL = "yating_debug_address"
        const val INTENT_YATING_ASR_RAW_AUDIO_FILE_PATH = "yating_asr_raw_audio_file_path"
        const val INTENT_YATING_ASR_EX_AUDIO_FILE_PATH = "yating_asr_external_audio_file_path"
        const val EXTERNAL_FILE_DAY_INTERVAL = 30
        const val EXTERNAL_FILE_MAX_COUNT = 3
        const val EXTERNAL_FILE_LENGTH_LIMIT = 1800
    }

    class AudioChunkConfig {
        companion object {
            /**
             * chunkSize is computed once, when the companion initializes, from sampleRate at that
             * moment. Changing sampleRate later does not update chunkSize. If the device rejects
             * the mono 16-bit settings, getMinBufferSize returns a negative error code instead of
             * a size.
             */
            var sampleRate = 16000
            var chunkSize = AudioRecord
                    .getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        }
    }
}
