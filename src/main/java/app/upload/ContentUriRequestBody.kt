package app.upload

import android.content.ContentResolver
import android.net.Uri
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * The picked file as a request body, streamed from the content resolver while it is sent, so a
 * large file is never held in memory. onProgress gets the percentage sent (0..100) whenever it
 * grows; with an unknown size it gets 0 until the end.
 */
class ContentUriRequestBody(
    private val contentResolver: ContentResolver,
    private val uri: Uri,
    private val size: Long?,
    private val onProgress: (Int) -> Unit,
) : RequestBody() {

    override fun contentType(): MediaType? =
        (contentResolver.getType(uri) ?: "application/octet-stream").toMediaTypeOrNull()

    override fun contentLength(): Long = size ?: -1L

    override fun writeTo(sink: BufferedSink) {
        val input = contentResolver.openInputStream(uri) ?: throw java.io.FileNotFoundException(uri.toString())
        input.use {
            val buffer = ByteArray(8192)
            var sent = 0L
            var lastPercent = -1
            while (true) {
                val read = it.read(buffer)
                if (read < 0) break
                sink.write(buffer, 0, read)
                sent += read
                val percent = if (size != null && size > 0) (sent * 100 / size).toInt().coerceAtMost(100) else 0
                if (percent != lastPercent) {
                    lastPercent = percent
                    onProgress(percent)
                }
            }
        }
        onProgress(100)
    }
}
