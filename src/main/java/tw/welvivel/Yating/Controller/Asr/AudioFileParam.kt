package tw.welvivel.Yating.Controller.Asr

/**
 * A non-empty external path is streamed; otherwise a raw path selects the microphone. The raw path
 * always receives the saved copy.
 */
data class AudioFileParam(val rawFilePath: String = "", val externalFilePath: String = "")
