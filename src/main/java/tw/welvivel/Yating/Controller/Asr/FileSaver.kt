/*
 * Appends raw byte arrays to a file and creates the file when it is absent. A null file or an open
 * failure leaves the stream null, after which write and close do nothing.
 */
package tw.welvivel.Yating.Controller.Asr

import com.orhanobut.logger.Logger

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FileSaver(file: File?) {
    private var mFileStream: FileOutputStream? = null
    init {
        if (file != null)
        {
            Logger.d("the file is at ${file.path}")
            var stream: FileOutputStream? = null
            try {
                if (!file.exists())
                    file.createNewFile()
                // Opened in append mode, so earlier contents of the file are kept.
                stream = FileOutputStream(file, true)
            }
            catch (e: Exception) {
                Logger.d("Init: $e")
                stream = null
            }
            mFileStream = stream
        }
    }

    @Throws(IOException::class)
    fun write(byteArray: ByteArray) {
        if(mFileStream != null)
            mFileStream?.write(byteArray)
    }

    @Throws(IOException::class)
    fun close() {
        if(mFileStream != null)
            // Flushes before closing so that buffered bytes reach the file.
            mFileStream?.flush()
        if(mFileStream != null)
            mFileStream?.close()
    }
}
