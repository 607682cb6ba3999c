package tw.welvivel.Yating.Transcriber.fragment.list.legacy

import com.orhanobut.logger.Logger
import java.io.File

class UpdateShareAudioFileNameCallback(private val fragment: LegacyListFragment) : (Int, File) -> Unit {
    /**
     * The note is looked up by its id; an unknown id does nothing.
     */
    override fun invoke(noteId: Int, audioFile: File) {
        val note = fragment.mNoteViewModel.findNoteById(noteId)
        if (note != null) {
            // canonicalPath resolves links and can throw IOException.
            note.setSharedAudioFilePath(audioFile.canonicalPath)
            fragment.mNoteViewModel.updateNote(note)
            Logger.d("sharedAudioFilePath = " + audioFile.canonicalPath)
        }
    }

}
