package tw.welvivel.Yating.Transcriber.fragment.list.legacy

import com.orhanobut.logger.Logger
import java.io.File

class UpdateShareAudioFileNameCallback(private val fragment: LegacyListFragment) : (Int, File) -> Unit {
    /**
     * noteIndex is passed to findNoteById, so it must be a note id. An unknown id does nothing.
     */
    override fun invoke(noteIndex: Int, audioFile: File) {
        val note = fragment.mNoteViewModel.findNoteById(noteIndex)
        if (note != null) {
            // canonicalPath resolves links and can throw IOException.
            note.setSharedAudioFilePath(audioFile.canonicalPath)
            fragment.mNoteViewModel.updateNote(note)
            Logger.d("sharedAudioFilePath = " + audioFile.canonicalPath)
        }
    }

}
