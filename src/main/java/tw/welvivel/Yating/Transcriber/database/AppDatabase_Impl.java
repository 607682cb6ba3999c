package tw.welvivel.Yating.Transcriber.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import b1.c_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.notes.AppInfoDao;
import app.notes.AppInfoDao_Impl;
import app.notes.NoteDao;
import app.notes.NoteDaoImpl;
import app.notes.NoteStateContract;
import app.notes.NoteStateHolder;

public final class AppDatabase_Impl extends AppDatabase {
    public volatile NoteDao noteDao;
    public volatile NoteStateContract appInfoDao;
    public volatile AppInfoDao externalFileInfoDao;

    @Override
    public c1.b_2 e(DatabaseConfiguration configuration) {
        // The 2 is the schema version. The first hash must match the identity_hash inserted into
        // room_master_table in the create step.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            // Creates all tables of the schema.
            @Override
            public void a(c1.a_2 database) {
                ((d1.a_2) database).n.execSQL("CREATE TABLE IF NOT EXISTS `Note` (`rowid` INTEGER NOT NULL, `title` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `last_modified_time` INTEGER NOT NULL, `content` TEXT NOT NULL, `duration` INTEGER NOT NULL, `important` INTEGER NOT NULL, `note_id` TEXT NOT NULL, `from_file` INTEGER NOT NULL, `audio_file_path` TEXT NOT NULL, `note_folder_path` TEXT NOT NULL, `share_audio_file_path` TEXT NOT NULL, PRIMARY KEY(`rowid`))");
                ((d1.a_2) database).n.execSQL("CREATE TABLE IF NOT EXISTS `AppInfo` (`dummy` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, PRIMARY KEY(`dummy`))");
                ((d1.a_2) database).n.execSQL("CREATE TABLE IF NOT EXISTS `ExternalFileInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL)");
                ((d1.a_2) database).n.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                ((d1.a_2) database).n.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e6be0a71db16cf0194c50e78e0a09f01')");
            }

            // Compares the tables on disk with the expected schema.
            @Override
            public RoomOpenHelper.ValidationResult b(c1.a_2 database) {
                // Expected columns must mirror the CREATE statements exactly. A mismatch in type,
                // NOT NULL or primary-key position, the fourth argument, fails validation.
                HashMap<String, c_2.a_2> noteColumns = new HashMap<String, c_2.a_2>(12);
                noteColumns.put("rowid", new c_2.a_2("rowid", "INTEGER", true, 1, null, 1));
                noteColumns.put("title", new c_2.a_2("title", "TEXT", true, 0, null, 1));
                noteColumns.put("create_time", new c_2.a_2("create_time", "INTEGER", true, 0, null, 1));
                noteColumns.put("last_modified_time", new c_2.a_2("last_modified_time", "INTEGER", true, 0, null, 1));
                noteColumns.put("content", new c_2.a_2("content", "TEXT", true, 0, null, 1));
                noteColumns.put("duration", new c_2.a_2("duration", "INTEGER", true, 0, null, 1));
                noteColumns.put("important", new c_2.a_2("important", "INTEGER", true, 0, null, 1));
                noteColumns.put("note_id", new c_2.a_2("note_id", "TEXT", true, 0, null, 1));
                noteColumns.put("from_file", new c_2.a_2("from_file", "INTEGER", true, 0, null, 1));
                noteColumns.put("audio_file_path", new c_2.a_2("audio_file_path", "TEXT", true, 0, null, 1));
                noteColumns.put("note_folder_path", new c_2.a_2("note_folder_path", "TEXT", true, 0, null, 1));
                noteColumns.put("share_audio_file_path", new c_2.a_2("share_audio_file_path", "TEXT", true, 0, null, 1));
                HashSet<c_2.b_2> noteForeignKeys = new HashSet<c_2.b_2>(0);
                HashSet<c_2.d_2> noteIndices = new HashSet<c_2.d_2>(0);
                c_2 noteInfo = new c_2("Note", noteColumns, noteForeignKeys, noteIndices);
                // This reads the table as it actually exists on disk, for comparison.
                c_2 existingNote = c_2.a(database, "Note");
                if (!noteInfo.equals(existingNote)) {
                    // The first mismatching table stops validation, and both expected and found
                    // are reported.
                    return new RoomOpenHelper.ValidationResult(false, "Note(tw.welvivel.Yating.Transcriber.database.Note).\n Expected:\n" + noteInfo + "\n Found:\n" + existingNote);
                }
                HashMap<String, c_2.a_2> appInfoColumns = new HashMap<String, c_2.a_2>(2);
                appInfoColumns.put("dummy", new c_2.a_2("dummy", "INTEGER", true, 1, null, 1));
                appInfoColumns.put("version_code", new c_2.a_2("version_code", "INTEGER", true, 0, null, 1));
                HashSet<c_2.b_2> appInfoForeignKeys = new HashSet<c_2.b_2>(0);
                HashSet<c_2.d_2> appInfoIndices = new HashSet<c_2.d_2>(0);
                c_2 appInfoInfo = new c_2("AppInfo", appInfoColumns, appInfoForeignKeys, appInfoIndices);
                c_2 existingAppInfo = c_2.a(database, "AppInfo");
                if (!appInfoInfo.equals(existingAppInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "AppInfo(tw.welvivel.Yating.Transcriber.database.AppInfo).\n Expected:\n" + appInfoInfo + "\n Found:\n" + existingAppInfo);
                }
                HashMap<String, c_2.a_2> externalFileInfoColumns = new HashMap<String, c_2.a_2>(2);
                // Validation checks only type, NOT NULL and key position, so the AUTOINCREMENT
                // keyword is not compared.
                externalFileInfoColumns.put("id", new c_2.a_2("id", "INTEGER", true, 1, null, 1));
                externalFileInfoColumns.put("time", new c_2.a_2("time", "INTEGER", true, 0, null, 1));
                HashSet<c_2.b_2> externalFileInfoForeignKeys = new HashSet<c_2.b_2>(0);
                HashSet<c_2.d_2> externalFileInfoIndices = new HashSet<c_2.d_2>(0);
                c_2 externalFileInfoInfo = new c_2("ExternalFileInfo", externalFileInfoColumns, externalFileInfoForeignKeys, externalFileInfoIndices);
                c_2 existingExternalFileInfo = c_2.a(database, "ExternalFileInfo");
                if (!externalFileInfoInfo.equals(existingExternalFileInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "ExternalFileInfo(tw.welvivel.Yating.Transcriber.database.ExternalFileInfo).\n Expected:\n" + externalFileInfoInfo + "\n Found:\n" + existingExternalFileInfo);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "e6be0a71db16cf0194c50e78e0a09f01", "9fe369eed4453d8b7613bb7d916fa762");

        Context context = configuration.b;
        if (context == null) {
            // Opening the database requires a context; without one it fails here rather than
            // later.
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        c1.b_2.b_3 configuration2 = new c1.b_2.b_3(context, configuration.c, openHelper);
        // The open helper is handed to the factory from the configuration, which creates the
        // underlying helper.
        return configuration.a.a(configuration2);
    }

    @Override
    public z0.e_2 d() {
        // There are no shadow tables or views, so invalidation tracks only the three listed
        // tables.
        HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        return new z0.e_2(this, shadowTablesMap, viewTables, "Note", "AppInfo", "ExternalFileInfo");
    }

    @Override
    public NoteDao noteDao() {
        // This is double-checked locking. volatile ensures a DAO published by one thread is fully
        // visible to others, and each DAO is built once per database instance.
        if (this.noteDao != null) {
            return this.noteDao;
        } else {
            synchronized (this) {
                // This is rechecked under the lock because another thread may have built it
                // between the first check and entering synchronized.
                if (this.noteDao == null) {
                    this.noteDao = new NoteDaoImpl(this);
                }

                return this.noteDao;
            }
        }
    }

    @Override
    public NoteStateContract appInfoDao() {
        if (this.appInfoDao != null) {
            return this.appInfoDao;
        } else {
            synchronized (this) {
                if (this.appInfoDao == null) {
                    this.appInfoDao = new NoteStateHolder(this);
                }

                return this.appInfoDao;
            }
        }
    }

    @Override
    public AppInfoDao externalFileInfoDao() {
        if (this.externalFileInfoDao != null) {
            return this.externalFileInfoDao;
        } else {
            synchronized (this) {
                if (this.externalFileInfoDao == null) {
                    this.externalFileInfoDao = new AppInfoDao_Impl(this);
                }

                return this.externalFileInfoDao;
            }
        }
    }
}
