package tw.welvivel.Yating.Transcriber.Utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Turns the audio file that the picker hands back into a path that AsrService can read.
 */
object FileUtils {
    fun isContentUri(uri: Uri): Boolean = ContentResolver.SCHEME_CONTENT == uri.scheme

    /**
     * The provider's data column holds the file's path; null when the provider gives none.
     */
    fun getFilePathByUri(context: Context, uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (0 <= index && cursor.moveToFirst()) cursor.getString(index) else null
        }
}
