/*
 * Imports legacy notes from the recording directory into the note database on a background thread.
 * doInBackground turns each subfolder holding a readable text.txt and an audio file into a Note,
 * then hands all of them to the view model at once. Progress and the task's end are posted as
 * MigrationEvents, and onPostExecute records version code 22.
 */
package tw.welvivel.Yating.Transcriber.Migration

import android.os.AsyncTask
import androidx.room.RoomSQLiteQuery

import com.orhanobut.logger.Logger

import java.io.File

import org.greenrobot.eventbus.EventBus

import tw.welvivel.Yating.Transcriber.Audio.AudioConfig
import app.notes.AppInfo
import app.notes.Note
import app.notes.NoteDaoImpl
import app.notes.NoteQueryCallable
import app.notes.NoteViewModel
import tw.welvivel.Yating.Transcriber.Database.NoteViewModelUtils
import tw.welvivel.Yating.Transcriber.utils.Utils

class MigrationAsyncTask(
    private val mViewModel: NoteViewModel,
    private val mVersionCode: AppInfo,
    private val mNoteTitlePrefix: String,
    private val mRootFolder: File) : AsyncTask<Unit, Int, Unit>() {

  override fun doInBackground(vararg params: Unit?) {
    Logger.i("Start migration")

    // Both early returns still reach onPostExecute, which raises the version code, so a missing or
    // empty folder is not checked again.
    if (!mRootFolder.isDirectory) {
      Logger.i("root folder is not a directory: ${mRootFolder.canonicalPath}")
      return
    }

    val files = mRootFolder.listFiles()
    if (files.isEmpty()) {
      Logger.i("No existed notes")
      return
    }

    val updateNotes = mutableListOf<Note>()
    // Before the list has loaded, the stored notes are read here, so new ids never reuse a stored one.
    val allNotes = (mViewModel.notesLiveData.value ?: NoteQueryCallable(mViewModel.repository.noteDao as NoteDaoImpl,
        RoomSQLiteQuery.acquire("SELECT * FROM Note ORDER BY important DESC, create_time DESC", 0)).call()).toMutableList()

    for ((n, subFile) in mRootFolder.listFiles().withIndex()) {
      val textFile = File(subFile, "text.txt")
      val audioFile = File(subFile, AudioConfig.audioFileName)
      val idFile = File(subFile, ".id")
      val starFile = File(subFile, "star.star")

      Logger.i("Migrate ${subFile.canonicalPath}")
      // This counts every entry, valid or not: with 3 entries the steps are 33, 66 and 100 after
      // integer division.
      publishProgress((n + 1) * 100 / files.size)

      if (!subFile.isDirectory || !textFile.exists() || !textFile.canRead() || !audioFile.exists()) {
        Logger.i("Not valid folder ${subFile.isDirectory} ${textFile.exists()} ${textFile.canRead()} ${audioFile.exists()}")
        continue
      }

      // Each new note is added to allNotes below, so the next default note is built with it
      // included.
      val newNote = NoteViewModelUtils.getDefaultNote(mNoteTitlePrefix, allNotes)

      newNote.apply {
        title = subFile.name
        createTime = subFile.lastModified()
        lastModifiedTime = createTime
        content = textFile.readText()
        duration = Utils.getAudioDurationSeconds(audioFile)
        blImportant = starFile.exists()
        // An id stored in .id is kept; otherwise the default note's id stays.
        noteId = if (idFile.exists()) idFile.readText() else noteId
        rawAudioFilePath = audioFile.canonicalPath
        noteFolderPath = subFile.canonicalPath

        // Set shared audio file path
        for (f in subFile.listFiles()) {
          // Only the first .mp4 found is used. listFiles gives no fixed order, so when there are
          // several the choice is arbitrary.
          if (f.exists() && f.name.endsWith(".mp4")) {
            sharedAudioFilePath = f.canonicalPath
            break
          }
        }
      }

      Logger.i("New note ${newNote.title}")

      allNotes.add(newNote)
      updateNotes.add(newNote)
    }

    Logger.i("New note list size ${updateNotes.size}")
    // All notes are saved in one call after the loop, not one by one.
    mViewModel.migrateNote(updateNotes)
  }

  override fun onProgressUpdate(vararg progress: Int?) {
    super.onProgressUpdate(*progress)
    Logger.i("Progress ${progress[0]}")
    EventBus.getDefault().post(MigrationEvent(MigrationEventType.Processing, progress[0] ?: 0))
  }

  /**
   * A cancelled run leaves the version code unchanged, so a later checkMigration still sees 11 or
   * lower.
   */
  override fun onCancelled() {
    super.onCancelled()
    EventBus.getDefault().post(MigrationEvent(MigrationEventType.Canceled))
  }

  override fun onPostExecute(result: Unit?) {
    Logger.i("Update version code to 22")
    mVersionCode.versionCode = 22
    mViewModel.insertVersion(mVersionCode)
    EventBus.getDefault().post(MigrationEvent(MigrationEventType.Stop))
  }
}
