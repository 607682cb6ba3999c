/*
 * Upgrades the Room database schema from version 1 to 2 through a single Migration object. It adds
 * the ExternalFileInfo table and rebuilds Note so that the old unique_key column becomes note_id.
 * It also moves the row of VersionCode into a new AppInfo table, where version_code replaces
 * version_Code.
 */
package tw.welvivel.Yating.Transcriber.Database.Task

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationUtils {
    companion object {

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create the new table
                database.execSQL(
                        "CREATE TABLE `ExternalFileInfo` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))")

                // Note is renamed first so the new Note table can take its name. Its rows are then
                // copied across, with unique_key feeding note_id, before the old copy is dropped.
                database.execSQL(
                        "ALTER TABLE `Note` RENAME TO 'tmp_Note'")

                database.execSQL("CREATE TABLE `Note` (`rowid` INTEGER NOT NULL, `title` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `last_modified_time` INTEGER NOT NULL, `content` TEXT NOT NULL, `duration` INTEGER NOT NULL, `important` INTEGER NOT NULL, `note_id` TEXT NOT NULL, `from_file` INTEGER NOT NULL, `audio_file_path` TEXT NOT NULL, `note_folder_path` TEXT NOT NULL, `share_audio_file_path` TEXT NOT NULL, PRIMARY KEY(`rowid`))")

                database.execSQL("INSERT INTO Note(`rowid`, `title`, `create_time`, `last_modified_time`, `content`, `duration`, `important`, `note_id`, `from_file`, `audio_file_path`, `note_folder_path`, `share_audio_file_path`) SELECT `rowid`, `title`, `create_time`, `last_modified_time`, `content`, `duration`, `important`, `unique_key`, `from_file`, `audio_file_path`, `note_folder_path`, `share_audio_file_path` FROM `tmp_Note`")

                database.execSQL("DROP TABLE `tmp_Note`")

                database.execSQL(
                        "CREATE TABLE `AppInfo` (`dummy` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, PRIMARY KEY(`dummy`))")

                // This copy must run before the drop below, or the stored version row is lost.
                database.execSQL("INSERT INTO AppInfo(`dummy`, `version_code`) SELECT `dummy`, `version_Code` FROM `VersionCode`")

                database.execSQL("DROP TABLE `VersionCode`")


            }
        }

    }
}
