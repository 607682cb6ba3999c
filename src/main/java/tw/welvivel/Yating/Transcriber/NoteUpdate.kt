/*
 * Holds a single Note as an immutable value, compared by that note.
 */
package tw.welvivel.Yating.Transcriber

import tw.welvivel.Yating.Transcriber.Database.Note

data class NoteUpdate(val note: Note)
