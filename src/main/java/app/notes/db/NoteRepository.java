/*
 * Opens the app's Room database file in the recording directory and applies the 1 to 2 migration.
 * It then pulls the note and app-info DAOs and keeps their LiveData queries as fields for
 * observers.
 */
package app.notes.db;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;

import java.io.IOException;
import java.util.List;

import app.notes.AppInfo;
import app.notes.AppInfoDao;
import app.notes.Note;
import app.notes.NoteDao;

import tw.welvivel.Yating.Transcriber.database.AppDatabase;
import tw.welvivel.Yating.Transcriber.utils.Utils;

public final class NoteRepository {

    public final AppDatabase database;

    public final NoteDao noteDao;

    public LiveData<List<Note>> notes;

    public final AppInfoDao appInfoDao;

    public LiveData<List<AppInfo>> appInfos;

    public NoteRepository(Application application) throws IOException {
        super();
        Context applicationContext = application.getApplicationContext();
        // getCanonicalPath can throw IOException, which is why the constructor declares it. The
        // database file sits directly inside that directory.
        String name = Utils.INSTANCE.getRecordingDirectory().getCanonicalPath();
        name = name + "/note_database.db";

        // Room database builder with the 1 -> 2 migration
        this.database = AppDatabase.get(applicationContext, name, NoteDatabaseMigrations.MIGRATION_1_2);

        this.noteDao = this.database.noteDao();
        this.appInfoDao = this.database.appInfoDao();
        // The returned DAO is discarded. Only the call itself is made.
        this.database.externalFileInfoDao();

        // Both LiveData queries are created once at construction and shared by whoever reads these
        // fields.
        this.notes = this.noteDao.getAll();
        this.appInfos = this.appInfoDao.getVersion();
    }
}
