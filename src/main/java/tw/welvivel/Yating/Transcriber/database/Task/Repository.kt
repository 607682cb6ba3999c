/*
 * Wraps one Room database, opened at note_database.db under the external storage directory with
 * the 1-to-2 migration, and routes note, version and external-file calls to its three DAOs. The
 * note and version lists are LiveData objects obtained once at construction, so callers observe
 * the same objects for the life of the instance. Note inserts and deletes run on AsyncTask
 * background threads. Update, migrate, version inserts and external-file calls run on the calling
 * thread. Failures from insert, update and delete are logged rather than thrown, and close shuts
 * the database handle.
 */
package tw.welvivel.Yating.Transcriber.Database.Task

import android.app.Application
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import com.orhanobut.logger.Logger
import app.notes.AppInfo
import app.notes.AppInfoDao
import app.notes.Note
import app.notes.NoteDao
import tw.welvivel.Yating.Transcriber.database.AppDatabase
import tw.welvivel.Yating.Transcriber.Database.ExternalFileDao
import tw.welvivel.Yating.Transcriber.Database.ExternalFileInfo
import tw.welvivel.Yating.Transcriber.Utils.Utils

class Repository(app: Application) {
    private val mNoteDao: NoteDao
    private val mVersionDao: AppInfoDao
    private val mExternalFileDao: ExternalFileDao
    private var mAllNote: LiveData<List<Note>>
    private var mVersionCode : LiveData<List<AppInfo>>

    private val mDb: AppDatabase

    init {
        mDb = AppDatabase.get(
            app.applicationContext,
            Utils.getExternalStorageDir().canonicalPath + "/note_database.db",
            MigrationUtils.MIGRATION_1_2)

        mNoteDao = mDb.noteDao()
        mVersionDao = mDb.appInfoDao()
        mExternalFileDao = mDb.externalFileInfoDao()
        mAllNote = mNoteDao.getAll()
        mVersionCode = mVersionDao.getVersion()
    }

    fun getAllNote() : LiveData<List<Note>> {
        return mAllNote
    }

    fun getVersion(): LiveData<List<AppInfo>> {
        return mVersionCode
    }

    /**
     * Runs the DAO query on the calling thread and returns its count for the given time directly.
     */
    fun getExternalFileCount(time: Long): Int {
        return mExternalFileDao.getCount(time)
    }

    fun insertExternalFile(info: ExternalFileInfo) {
        mExternalFileDao.insert(info)
    }

    fun clearExternalFile() {
        mExternalFileDao.clear()
    }

    fun insert(note: Note) {
        InsertAsyncTask(mNoteDao).execute(note)
    }

    fun update(note: Note) {
        // Unlike insert and delete, this runs synchronously on the caller's thread. Exceptions are
        // logged with their cause and message and not rethrown, so callers cannot tell that an
        // update failed.
        try {
            mNoteDao.updateNote(note)
        }
        catch (e: Exception) {
            Logger.e("Direct Update db " + e.cause + " " + e.message)
        }
    }

    fun delete(note: Note) {
        DeleteAsyncTask(mNoteDao).execute(note)
    }

    fun migrate(noteList: List<Note>) {
        mNoteDao.migrate(noteList)
    }

    fun insertVersion(version: AppInfo) {
        mVersionDao.insertVersion(version)
    }

    fun close() {
        mDb.close()
    }

    companion object {
        /**
         * Each task handles only params[0], so further notes passed to execute are ignored. A
         * database exception is logged instead of propagating.
         */
        class InsertAsyncTask internal constructor(private val mNoteDao: NoteDao) : AsyncTask<Note, Void, Unit>() {
            override fun doInBackground(vararg params: Note) {
                try {
                    mNoteDao.insertNote(params[0])
                }
                catch (e: Exception) {
                    Logger.e("Db Insert: " + e.cause + " " + e.message)
                }
            }
        }
        internal class UpdateAsyncTask internal constructor(private val mNoteDao: NoteDao) : AsyncTask<Note, Void, Unit>() {
            override fun doInBackground(vararg params: Note) {
                try {
                    mNoteDao.updateNote(params[0])
                }
                catch (e: Exception) {
                    Logger.e("Db Update: " + e.cause + " " + e.message)
                }
            }
        }
        internal class DeleteAsyncTask internal constructor(private val mNoteDao: NoteDao) : AsyncTask<Note, Void, Unit>() {
            override fun doInBackground(vararg params: Note) {
                try {
                    mNoteDao.deleteNote(params[0])
                }
                catch (e: Exception) {
                    Logger.e("Db Delete: " + e.cause + " " + e.message)
                }
            }
        }
    }
}
