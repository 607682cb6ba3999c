/*
 * Keeps ExternalFileInfo rows, each an id and a time, through Room: insert adds or replaces rows
 * in a transaction, clear empties the table, and getCount counts rows at or after a given time.
 */
package app.notes;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import tw.welvivel.Yating.Transcriber.Database.ExternalFileInfo;

public final class NoteStateHolder implements NoteStateContract {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<ExternalFileInfo> __insertionAdapterOfExternalFileInfo;

    public NoteStateHolder(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfExternalFileInfo = new EntityInsertionAdapter<ExternalFileInfo>(database) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL, so SQLite generates the key.
                return "INSERT OR REPLACE INTO `ExternalFileInfo` (`id`,`time`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ExternalFileInfo value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getTime());
            }
        };
    }

    @Override
    public void insert(ExternalFileInfo... info) {
        // All rows in one call commit together or not at all.
        __db.runInTransaction(() -> __insertionAdapterOfExternalFileInfo.insert(info));
    }

    @Override
    public void clear() {
        // Runs raw SQL on the writable database, deleting every row with no condition.
        __db.runInTransaction(() -> __db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `ExternalFileInfo`"));
    }

    @Override
    public int getCount(long timeAfter) {
        // COUNT(time) skips NULL times; with times 100, 200 and 300 and timeAfter 200 the result
        // is 2.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(`time`) FROM `ExternalFileInfo` WHERE `time` >= (?)", 1);
        query.bindLong(1, timeAfter);
        try (Cursor cursor = DBUtil.query(__db, query, false, null)) {
            // COUNT returns one row even for an empty table, so the 0 fallback covers only a
            // missing row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            query.release();
        }
    }
}
