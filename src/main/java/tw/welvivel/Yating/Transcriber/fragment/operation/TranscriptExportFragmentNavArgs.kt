/*
 * Supplies the fragment's argument Bundle to a lazy argument reader, and throws
 * IllegalStateException when the arguments are null.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation

import android.os.Bundle
import androidx.fragment.app.Fragment

class TranscriptExportFragmentNavArgs(val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
