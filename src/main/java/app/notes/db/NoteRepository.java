package app.notes.db;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import d1.d_2;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import app.notes.AppInfo;
import app.notes.AppInfoDao;
import app.notes.AppInfoDao_Impl;
import app.notes.AppInfoQueryCallable;
import app.notes.Note;
import app.notes.NoteDao;
import app.notes.NoteDaoImpl;
import app.notes.NoteQueryCallable;

import p1.l0_2;

import tw.welvivel.Yating.Transcriber.database.AppDatabase;
import tw.welvivel.Yating.Transcriber.utils.Utils;

import z0.j_2;
import z0.l_2;

public final class NoteRepository {

    public final AppDatabase database;

    public final NoteDao noteDao;

    public LiveData<List<Note>> notes;

    public final AppInfoDao appInfoDao;

    public LiveData<List<AppInfo>> appInfos;

    public NoteRepository(Application application) throws IOException {
        super();
        Context applicationContext = application.getApplicationContext();
        // getCanonicalPath can throw IOException, which the constructor passes on; the file sits
        // at the recording directory plus /note_database.db.
        String name = Utils.INSTANCE.getRecordingDirectory().getCanonicalPath();
        name = l0_2.n(name, "/note_database.db");

        // Room database builder with the 1 -> 2 migration, written out
        if (name == null || name.trim().length() == 0) {
            throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
        }
        // Holds the migrations handed to the configuration below.
        RoomDatabase.b_2 migrationContainer = new RoomDatabase.b_2();
        a1.a_2[] migrations = new a1.a_2[]{NoteDatabaseMigrations.MIGRATION_1_2};
        HashSet<Integer> migrationVersions = new HashSet<>();
        for (int index = 0; index < migrations.length; index++) {
            a1.a_2 migration = migrations[index];
            migrationVersions.add(migration.a);
            migrationVersions.add(migration.b);
        }
        for (int index = 0; index < migrations.length; index++) {
            a1.a_2 migration = migrations[index];
            int startVersion = migration.a;
            int endVersion = migration.b;
            // Migrations are keyed by start version, then end version; a repeated pair replaces
            // the earlier one after a warning.
            TreeMap<Integer, a1.a_2> targetMap = migrationContainer.a.get(startVersion);
            if (targetMap == null) {
                targetMap = new TreeMap<>();
                migrationContainer.a.put(startVersion, targetMap);
            }
            a1.a_2 existing = targetMap.get(endVersion);
            if (existing != null) {
                Log.w("ROOM", "Overriding migration " + existing + " with " + migration);
            }
            targetMap.put(endVersion, migration);
        }
        RoomDatabase.JournalMode walMode = RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING;
        if (applicationContext == null) {
            throw new IllegalArgumentException("Cannot provide null context for the database.");
        }
        // The same executor is passed twice to the configuration and later stored as the query
        // executor.
        Executor executor = i.a_2.d;
        d_2 openHelperFactory = new d_2();
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService("activity");
        // WAL is used only when the ActivityManager is available and the device is not low-RAM;
        // otherwise TRUNCATE.
        RoomDatabase.JournalMode journalMode = activityManager != null && !activityManager.isLowRamDevice()
                ? walMode : RoomDatabase.JournalMode.TRUNCATE;
        androidx.room.a_2 configuration = new androidx.room.a_2(applicationContext, name, openHelperFactory,
                migrationContainer, null, true, journalMode, executor, executor, false, true, false, null, null, null);

        String packageName = AppDatabase.class.getPackage().getName();
        String canonicalName = AppDatabase.class.getCanonicalName();
        // Example: a top-level AppDatabase yields AppDatabase_Impl in the same package; a nested
        // Outer.Inner would yield Outer_Inner_Impl.
        String implName = (!packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1) : canonicalName)
                .replace('.', '_') + "_Impl";
        Object instance;
        try {
            // Needs an accessible no-argument constructor; each reflection failure becomes a
            // RuntimeException naming AppDatabase.
            instance = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName).newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(new StringBuilder("cannot find implementation for ")
                    .append(AppDatabase.class.getCanonicalName()).append(". ").append(implName).append(" does not exist")
                    .toString());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(new StringBuilder("Cannot access the constructor")
                    .append(AppDatabase.class.getCanonicalName()).toString());
        } catch (InstantiationException e) {
            throw new RuntimeException(new StringBuilder("Failed to create an instance of ")
                    .append(AppDatabase.class.getCanonicalName()).toString());
        }
        RoomDatabase roomDatabase = (RoomDatabase) instance;
        c1.b_2 openHelper = roomDatabase.e(configuration);
        roomDatabase.d = openHelper;
        if (openHelper instanceof j_2) {
            ((j_2) openHelper).f = configuration;
        }
        // The helper setting and the flag stored below both derive from journalMode, so they
        // agree.
        boolean writeAheadLogging = journalMode == walMode;
        openHelper.a(writeAheadLogging);
        roomDatabase.h = null;
        Executor queryExecutor = roomDatabase.b = executor;
        roomDatabase.c = new l_2(queryExecutor);
        roomDatabase.f = true;
        roomDatabase.g = writeAheadLogging;
        this.database = (AppDatabase) roomDatabase;

        this.noteDao = this.database.noteDao();
        this.appInfoDao = this.database.appInfoDao();
        this.database.externalFileInfoDao();

        NoteDaoImpl noteDaoImpl = (NoteDaoImpl) this.noteDao;
        // Important notes come first, then the newest by creation time within each group.
        z0.h_2 notesQuery = z0.h_2.g("SELECT * FROM Note ORDER BY important DESC, create_time DESC", 0);
        // The table array lists only Note, the table this query reads.
        this.notes = noteDaoImpl.database.e.b(new String[]{"Note"}, false, new NoteQueryCallable(noteDaoImpl, notesQuery));

        AppInfoDao_Impl appInfoDaoImpl = (AppInfoDao_Impl) this.appInfoDao;
        z0.h_2 appInfoQuery = z0.h_2.g("SELECT * FROM AppInfo", 0);
        this.appInfos = appInfoDaoImpl.database.e.b(new String[]{"AppInfo"}, false, new AppInfoQueryCallable(appInfoDaoImpl, appInfoQuery));
    }
}
