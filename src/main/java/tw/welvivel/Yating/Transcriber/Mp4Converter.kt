package tw.welvivel.Yating.Transcriber

/**
 * The older note list's name for the PCM to m4a compressor.
 */
typealias Mp4Converter = app.ui.AudioCompressTask
