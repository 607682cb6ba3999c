/*
 * Checks that a note database written in the version-1 layout is migrated by Room with
 * MIGRATION_1_2, then read, updated, inserted into and deleted from through the generated DAO
 * classes. makeV1File writes the file with raw SQLite at the same path Room is then given, so it
 * must run before the builder. The final step reopens the closed file read-only to read the schema
 * identity Room recorded.
 */
package app.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import androidx.room.Room;
import androidx.room.RoomSQLiteQuery;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.notes.db.NoteDatabaseMigrations;
import tw.welvivel.Yating.Transcriber.database.AppDatabase;

/** The legacy note database: a file the older version made opens, lists in order, and updates. */
@RunWith(RobolectricTestRunner.class)
public class LegacyDatabaseTest {
    static final String NOTE_V1 = "CREATE TABLE `Note` (`rowid` INTEGER NOT NULL, `title` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `last_modified_time` INTEGER NOT NULL, `content` TEXT NOT NULL, `duration` INTEGER NOT NULL, `important` INTEGER NOT NULL, `unique_key` TEXT NOT NULL, `from_file` INTEGER NOT NULL, `audio_file_path` TEXT NOT NULL, `note_folder_path` TEXT NOT NULL, `share_audio_file_path` TEXT NOT NULL, PRIMARY KEY(`rowid`))";

    /** Makes a version 1 file (Note with unique_key, VersionCode) at the path the program uses. */
    static File makeV1File() {
        // The path is relative to external storage; Room later receives this file's canonical
        // path, so both steps work on the same database.
        File file = new File(Environment.getExternalStorageDirectory(), "Yating/Transcriber/note_database.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(NOTE_V1);
        db.execSQL("CREATE TABLE `VersionCode` (`dummy` INTEGER NOT NULL, `version_Code` INTEGER NOT NULL, PRIMARY KEY(`dummy`))");
        // Room keeps its schema identity in room_master_table; seeding an old value here lets the
        // last assertion show that opening the file rewrote it.
        db.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT INTO room_master_table VALUES(42, 'v1')");
        // Each row holds id, title, create time and important, and the create time is reused as
        // last_modified_time. Sorting by important DESC, create_time DESC gives starred (1, 500),
        // then new (0, 3000), then old (0, 1000).
        Object[][] rows = {{1, "old", 1000L, 0}, {2, "starred", 500L, 1}, {3, "new", 3000L, 0}};
        for (Object[] r : rows) {
            db.execSQL("INSERT INTO Note VALUES(?, ?, ?, ?, 'text', 64, ?, 'k', 0, '', '', '')",
                    new Object[]{r[0], r[1], r[2], r[2], r[3]});
        }
        // Version code 11 must come out as AppInfo.versionCode after the migration, so this data
        // has to carry over.
        db.execSQL("INSERT INTO VersionCode VALUES(0, 11)");
        // User version 1 is what makes Room apply MIGRATION_1_2 when it opens the file.
        db.setVersion(1);
        db.close();
        return file;
    }

    @Test
    public void olderFileMigratesAndListsImportantFirstThenNewest() throws Exception {
        File file = makeV1File();
        AppDatabase database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class,
                file.getCanonicalPath()).allowMainThreadQueries().addMigrations(NoteDatabaseMigrations.MIGRATION_1_2).build();
        // The cast and the callables reach the generated implementation directly, so the queries
        // run synchronously on this thread.
        NoteDaoImpl dao = (NoteDaoImpl) database.noteDao();
        List<Note> notes = new NoteQueryCallable(dao, RoomSQLiteQuery.acquire(
                "SELECT * FROM Note ORDER BY important DESC, create_time DESC", 0)).call();
        assertEquals(Arrays.asList("starred", "new", "old"), Arrays.asList(notes.get(0).title, notes.get(1).title, notes.get(2).title));
        assertEquals("k", notes.get(0).noteId);
        List<AppInfo> infos = new AppInfoQueryCallable((AppInfoDao_Impl) database.appInfoDao(),
                RoomSQLiteQuery.acquire("SELECT * FROM AppInfo", 0)).call();
        assertEquals(11, infos.get(0).versionCode);

        Note old = notes.get(2);
        old.blImportant = true;
        dao.__updateAdapterOfNote.handleMultiple(new Note[]{old});
        NoteDao.DefaultImpls.insertAll(dao, Arrays.asList(new Note()));
        new app.notes.db.DeleteNoteTask(dao).doInBackground(new Note[]{notes.get(0)});
        notes = new NoteQueryCallable(dao, RoomSQLiteQuery.acquire(
                "SELECT * FROM Note ORDER BY important DESC, create_time DESC", 0)).call();
        // After marking old important, inserting a blank note and deleting starred, three rows
        // remain. Old sorts first because it is now the only important row.
        assertEquals(3, notes.size());
        assertEquals("old", notes.get(0).title);
        assertTrue(notes.get(0).blImportant);
        assertFalse(notes.get(2).blImportant);
        database.close();

        // Room is closed first so that this separate read-only handle sees the committed file.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor c = raw.rawQuery("SELECT identity_hash FROM room_master_table", null);
        c.moveToFirst();
        assertEquals("e6be0a71db16cf0194c50e78e0a09f01", c.getString(0));
        c.close();
        raw.close();
    }
}
