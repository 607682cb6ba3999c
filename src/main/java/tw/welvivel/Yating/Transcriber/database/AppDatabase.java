package tw.welvivel.Yating.Transcriber.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import app.notes.AppInfoDao;
import app.notes.NoteDao;
import app.notes.NoteStateContract;

/**
 * This is the Room database with one accessor per DAO.
 */
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    /**
     * One open instance per file, shared by the legacy list's and the older notes screens' models,
     * so that each one's LiveData sees the other's writes (the older list's folder migration).
     */
    public static synchronized AppDatabase get(Context context, String name, Migration migration) {
        if (instance == null || !name.equals(instance.getOpenHelper().getDatabaseName())) {
            instance = Room.databaseBuilder(context, AppDatabase.class, name).allowMainThreadQueries()
                    .addMigrations(migration).build();
        }
        return instance;
    }

    @Override
    public void close() {
        synchronized (AppDatabase.class) {
            if (instance == this) {
                instance = null;
            }
        }
        super.close();
    }

    public abstract NoteDao noteDao();
    public abstract AppInfoDao appInfoDao();
    public abstract NoteStateContract externalFileInfoDao();
}
