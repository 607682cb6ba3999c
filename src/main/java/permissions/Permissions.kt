package permissions

import android.Manifest

/** The runtime permissions that MainActivity asks for before a job that needs them. */
object Permissions {
    /** The legacy list reads the older version's database on shared storage. */
    @JvmField
    val LEGACY_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A live recording needs the microphone. */
    @JvmField
    val RECORDING = arrayOf(Manifest.permission.RECORD_AUDIO)
}
