/*
 * Room database at schema version 2 with the Note, AppInfo and ExternalFileInfo tables; Room
 * generates the three DAO accessors.
 */
package tw.welvivel.Yating.Transcriber.Database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [
            Note::class,
            AppInfo::class,
            ExternalFileInfo::class
          ],
          version = 2)
abstract class AppDatabase : RoomDatabase() {
  abstract fun noteDao(): NoteDao
  abstract fun versionDao(): AppInfoDao
  abstract fun externalFileDao(): ExternalFileDao
}
