package tw.welvivel.Yating.Controller.Asr

import java.security.MessageDigest

/**
 * Signs the ASR server's auth challenge: SHA1 gives the lower-case hex digest of the text's UTF-8
 * bytes.
 */
object StringEncryption {
    fun SHA1(text: String): String {
        val digest = MessageDigest.getInstance("SHA-1").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
