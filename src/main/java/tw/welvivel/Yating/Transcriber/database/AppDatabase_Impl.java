/*
 * Implements AppDatabase on Room for schema version 2 with three tables: Note, AppInfo and
 * ExternalFileInfo. The open helper's delegate creates the tables, drops them, and on open checks
 * them column by column against the expected layout. It also starts change tracking for those
 * tables. Each DAO getter makes its DAO on the first call and returns that same object after that.
 */
package tw.welvivel.Yating.Transcriber.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import androidx.room.InvalidationTracker;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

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
    /**
     * Volatile because the getters read these fields outside the lock; a thread that sees a
     * non-null value also sees a fully built DAO.
     */
    public volatile NoteDao noteDao;
    public volatile AppInfoDao appInfoDao;
    public volatile NoteStateContract externalFileInfoDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The two hash strings after the delegate are the identity hash and legacy hash that
        // RoomOpenHelper checks against room_master_table; the first must stay equal to the value
        // inserted in createAllTables.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            // Creates all tables of the schema.
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // Every column is NOT NULL and rowid is the sole primary key; onValidateSchema
                // expects exactly this layout.
                database.execSQL("CREATE TABLE IF NOT EXISTS `Note` (`rowid` INTEGER NOT NULL, `title` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `last_modified_time` INTEGER NOT NULL, `content` TEXT NOT NULL, `duration` INTEGER NOT NULL, `important` INTEGER NOT NULL, `note_id` TEXT NOT NULL, `from_file` INTEGER NOT NULL, `audio_file_path` TEXT NOT NULL, `note_folder_path` TEXT NOT NULL, `share_audio_file_path` TEXT NOT NULL, PRIMARY KEY(`rowid`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `AppInfo` (`dummy` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, PRIMARY KEY(`dummy`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `ExternalFileInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL)");
                // Holds the schema identity hash in one row with a fixed id, which later opens
                // read back and compare.
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e6be0a71db16cf0194c50e78e0a09f01')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                // Removes only the data tables; room_master_table is left in place.
                database.execSQL("DROP TABLE IF EXISTS `Note`");
                database.execSQL("DROP TABLE IF EXISTS `AppInfo`");
                database.execSQL("DROP TABLE IF EXISTS `ExternalFileInfo`");
            }

            // Nothing is seeded on creation, so AppInfo and the other tables start empty.
            @Override
            public void onCreate(SupportSQLiteDatabase database) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // Needed on every open: it keeps the open database handle and sets up change
                // tracking on it before any observed query runs.
                mDatabase = database;
                internalInitInvalidationTracker(database);
            }

            // Compares the tables on disk with the expected schema.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                // Each Column gives name, SQL type, not-null, and primary-key position (1 for the
                // key column, 0 for the rest); any change to the Note table must be mirrored here.
                HashMap<String, TableInfo.Column> noteColumns = new HashMap<String, TableInfo.Column>(12);
                noteColumns.put("rowid", new TableInfo.Column("rowid", "INTEGER", true, 1, null, 1));
                noteColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                noteColumns.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
                noteColumns.put("last_modified_time", new TableInfo.Column("last_modified_time", "INTEGER", true, 0, null, 1));
                noteColumns.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
                noteColumns.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                noteColumns.put("important", new TableInfo.Column("important", "INTEGER", true, 0, null, 1));
                noteColumns.put("note_id", new TableInfo.Column("note_id", "TEXT", true, 0, null, 1));
                noteColumns.put("from_file", new TableInfo.Column("from_file", "INTEGER", true, 0, null, 1));
                noteColumns.put("audio_file_path", new TableInfo.Column("audio_file_path", "TEXT", true, 0, null, 1));
                noteColumns.put("note_folder_path", new TableInfo.Column("note_folder_path", "TEXT", true, 0, null, 1));
                noteColumns.put("share_audio_file_path", new TableInfo.Column("share_audio_file_path", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> noteForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> noteIndices = new HashSet<TableInfo.Index>(0);
                TableInfo noteInfo = new TableInfo("Note", noteColumns, noteForeignKeys, noteIndices);
                // Reads the table's real layout from the file. The check returns at the first
                // table that differs, and the message carries both the expected and the found
                // layout.
                TableInfo existingNote = TableInfo.read(database, "Note");
                if (!noteInfo.equals(existingNote)) {
                    return new RoomOpenHelper.ValidationResult(false, "Note(tw.welvivel.Yating.Transcriber.database.Note).\n Expected:\n" + noteInfo + "\n Found:\n" + existingNote);
                }
                HashMap<String, TableInfo.Column> appInfoColumns = new HashMap<String, TableInfo.Column>(2);
                appInfoColumns.put("dummy", new TableInfo.Column("dummy", "INTEGER", true, 1, null, 1));
                appInfoColumns.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> appInfoForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> appInfoIndices = new HashSet<TableInfo.Index>(0);
                TableInfo appInfoInfo = new TableInfo("AppInfo", appInfoColumns, appInfoForeignKeys, appInfoIndices);
                TableInfo existingAppInfo = TableInfo.read(database, "AppInfo");
                if (!appInfoInfo.equals(existingAppInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "AppInfo(tw.welvivel.Yating.Transcriber.database.AppInfo).\n Expected:\n" + appInfoInfo + "\n Found:\n" + existingAppInfo);
                }
                HashMap<String, TableInfo.Column> externalFileInfoColumns = new HashMap<String, TableInfo.Column>(2);
                // The AUTOINCREMENT id is primary-key position 1, matching the CREATE statement.
                externalFileInfoColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                externalFileInfoColumns.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> externalFileInfoForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> externalFileInfoIndices = new HashSet<TableInfo.Index>(0);
                TableInfo externalFileInfoInfo = new TableInfo("ExternalFileInfo", externalFileInfoColumns, externalFileInfoForeignKeys, externalFileInfoIndices);
                TableInfo existingExternalFileInfo = TableInfo.read(database, "ExternalFileInfo");
                if (!externalFileInfoInfo.equals(existingExternalFileInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "ExternalFileInfo(tw.welvivel.Yating.Transcriber.database.ExternalFileInfo).\n Expected:\n" + externalFileInfoInfo + "\n Found:\n" + existingExternalFileInfo);
                }
                // Reached only when all three tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "e6be0a71db16cf0194c50e78e0a09f01", "9fe369eed4453d8b7613bb7d916fa762");

        Context context = configuration.context;
        // Rejects a configuration with no Context before the helper factory is asked for a helper.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration helperConfiguration = new SupportSQLiteOpenHelper.Configuration(context, configuration.name, openHelper, false, false);
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are mapped, so only the three named tables are watched for
        // changes.
        HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "Note", "AppInfo", "ExternalFileInfo");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase database = getOpenHelper().getWritableDatabase();
        // The three DELETEs share one transaction, so either all tables are emptied or, if one
        // fails, none are; the tables themselves remain.
        beginTransaction();
        try {
            database.execSQL("DELETE FROM `Note`");
            database.execSQL("DELETE FROM `AppInfo`");
            database.execSQL("DELETE FROM `ExternalFileInfo`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public NoteDao noteDao() {
        // Double-checked: the fast path skips the lock once the DAO exists, and the second null
        // check under the lock stops two threads from each making one.
        if (this.noteDao != null) {
            return this.noteDao;
        } else {
            synchronized (this) {
                if (this.noteDao == null) {
                    this.noteDao = new NoteDaoImpl(this);
                }

                return this.noteDao;
            }
        }
    }

    @Override
    public AppInfoDao appInfoDao() {
        if (this.appInfoDao != null) {
            return this.appInfoDao;
        } else {
            synchronized (this) {
                if (this.appInfoDao == null) {
                    this.appInfoDao = new AppInfoDao_Impl(this);
                }

                return this.appInfoDao;
            }
        }
    }

    @Override
    public NoteStateContract externalFileInfoDao() {
        // Same lazy pattern; this getter's object is a NoteStateHolder built on this database.
        if (this.externalFileInfoDao != null) {
            return this.externalFileInfoDao;
        } else {
            synchronized (this) {
                if (this.externalFileInfoDao == null) {
                    this.externalFileInfoDao = new NoteStateHolder(this);
                }

                return this.externalFileInfoDao;
            }
        }
    }
}
