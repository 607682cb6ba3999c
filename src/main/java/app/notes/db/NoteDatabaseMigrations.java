/*
 * Holds Room schema migrations as static Migration objects. The single migration issues SQL
 * statements in order against the database Room passes in.
 */
package app.notes.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public final class NoteDatabaseMigrations {

    // Version 1 -> 2: adds ExternalFileInfo, renames Note.unique_key to note_id and replaces VersionCode with AppInfo.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Intrinsics.checkNotNullParameter(database, "database");
            // The new table starts empty, and no rows are copied into it.
            database.execSQL("CREATE TABLE `ExternalFileInfo` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // The column is renamed by rebuilding the table: move the old table aside, create the
            // new schema, copy the rows, then drop the copy. The drop must come last or the data
            // is lost.
            database.execSQL("ALTER TABLE `Note` RENAME TO 'tmp_Note'");
            database.execSQL("CREATE TABLE `Note` (`rowid` INTEGER NOT NULL, `title` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `last_modified_time` INTEGER NOT NULL, `content` TEXT NOT NULL, `duration` INTEGER NOT NULL, `important` INTEGER NOT NULL, `note_id` TEXT NOT NULL, `from_file` INTEGER NOT NULL, `audio_file_path` TEXT NOT NULL, `note_folder_path` TEXT NOT NULL, `share_audio_file_path` TEXT NOT NULL, PRIMARY KEY(`rowid`))");
            // The two column lists line up by position, so unique_key values land in note_id. The
            // rowid is copied as well, so each note keeps its primary key.
            database.execSQL("INSERT INTO Note(`rowid`, `title`, `create_time`, `last_modified_time`, `content`, `duration`, `important`, `note_id`, `from_file`, `audio_file_path`, `note_folder_path`, `share_audio_file_path`) SELECT `rowid`, `title`, `create_time`, `last_modified_time`, `content`, `duration`, `important`, `unique_key`, `from_file`, `audio_file_path`, `note_folder_path`, `share_audio_file_path` FROM `tmp_Note`");
            database.execSQL("DROP TABLE `tmp_Note`");
            database.execSQL("CREATE TABLE `AppInfo` (`dummy` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, PRIMARY KEY(`dummy`))");
            // SQLite matches identifiers case-insensitively, so version_Code finds the old column.
            // The insert must run before VersionCode is dropped.
            database.execSQL("INSERT INTO AppInfo(`dummy`, `version_code`) SELECT `dummy`, `version_Code` FROM `VersionCode`");
            database.execSQL("DROP TABLE `VersionCode`");
        }
    };
}
