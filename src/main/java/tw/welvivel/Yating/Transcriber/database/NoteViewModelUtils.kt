/*
 * Builds an unsaved Note whose title is the prefix, optionally followed by a timestamp, and made
 * unique against an existing list. Its id is one past the largest id in that list, and both of its
 * times are set to now.
 */
package tw.welvivel.Yating.Transcriber.Database

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import app.notes.Note

class NoteViewModelUtils {
    companion object {
        fun getDefaultNote(
            prefixName: String,
            list: List<Note>?,
            blUseTimestamp: Boolean = true
        ): Note {
            val currentTimeInMillis = System.currentTimeMillis()

            // For example, prefix "Memo" at 14:05 on 3 March gives "Memo-0303-14:05".
            val format = SimpleDateFormat("MMdd-HH:mm", Locale.getDefault())
            var newName = prefixName
            if (blUseTimestamp) {
                newName += "-${format.format(currentTimeInMillis)}"
            }
            var maxId = -1
            val sameNameList = ArrayList<String>()
            if (list != null) {
                for (note in list) {
                    // With a null or empty list, maxId stays -1, so the new id is 0.
                    maxId = maxId.coerceAtLeast(note.id)
                    // startsWith only gathers candidates; the loop below tests exact equality.
                    if (note.title.startsWith(newName)) {
                        sameNameList.add(note.title)
                    }
                }
                if (sameNameList.isNotEmpty()) {
                    // Append " (n)" until the title is unique
                    var i = 1
                    val originName = newName
                    // If "Memo" and "Memo (1)" both exist, the loop tries "Memo (1)", then settles
                    // on "Memo (2)".
                    while (sameNameList.contains(newName)) {
                        newName = "$originName ($i)"
                        i++
                    }
                }
            }

            return Note().apply {
                id = maxId + 1
                title = newName
                createTime = currentTimeInMillis
                lastModifiedTime = currentTimeInMillis
            }
        }
    }
}
