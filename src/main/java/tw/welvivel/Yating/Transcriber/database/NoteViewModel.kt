/*
 * A ViewModel that gets the note list and version LiveData from one Repository at construction and
 * passes every write through to that same Repository. getNoteById searches the value already
 * delivered by that LiveData rather than querying, so it finds nothing until that LiveData has
 * delivered a value.
 */
package tw.welvivel.Yating.Transcriber.Database

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import java.io.IOException

import app.notes.AppInfo
import app.notes.Note

import tw.welvivel.Yating.Transcriber.Database.Task.Repository
import tw.welvivel.Yating.Transcriber.Utils.Utils

class NoteViewModel @Throws(IOException::class)constructor(app: Application) : AndroidViewModel(app) {
    private val mRepository : Repository = Repository(app)
    private val mAllNote: LiveData<List<Note>>
    private val mVersionCode: LiveData<List<AppInfo>>

    /**
     * The getters return these same instances, so every observer of this ViewModel shares one
     * LiveData per query.
     */
    init {
        mAllNote = (mRepository.getAllNote())
        mVersionCode = mRepository.getVersion()
    }

    val allNote: LiveData<List<Note>>
        get() = (mAllNote)

    val version: LiveData<List<AppInfo>>
        get() = (mVersionCode)

    /**
     * Returns null both before allNote has delivered a list and when no note in it has this id.
     */
    fun getNoteById(id: Int): Note? {
        val list = allNote.value
        return if (list == null) {
            null
        } else
            list.find { it.id == id }
    }

    // External files added within the last 30 days
    val externalFileCount: Int
        get() = mRepository.getExternalFileCount(
            Utils.currentTimeInMillis - 2592000000L)

    fun insertExternalFile(info: ExternalFileInfo) {
        mRepository.insertExternalFile(info)
    }

    fun clearExternalFile() {
        mRepository.clearExternalFile()
    }

    fun createNote(note: Note) {
        mRepository.insert(note)
    }

    fun updateNote(note: Note) {
        mRepository.update(note)
    }

    fun deleteNote(note: Note) {
        mRepository.delete(note)
    }

    fun migrateNote(noteList: List<Note>) {
        mRepository.migrate(noteList)
    }

    fun insertVersion(version: AppInfo) {
        mRepository.insertVersion(version)
    }

    fun close() {
        mRepository.close()
    }
}
