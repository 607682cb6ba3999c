package tw.welvivel.Yating.Transcriber.database;

import androidx.room.RoomDatabase;

import app.notes.AppInfoDao;
import app.notes.NoteDao;
import app.notes.NoteStateContract;

/**
 * This is the Room database with one accessor per DAO.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract NoteDao noteDao();
    public abstract AppInfoDao appInfoDao();
    public abstract NoteStateContract externalFileInfoDao();
}
