/*
 * Turns the result of a select over AppInfo into a list: call runs the query held in _statement
 * against the DAO's database and maps each row to an AppInfo, and the query is given back only
 * when this object is finalized.
 */
package app.notes;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public class AppInfoQueryCallable implements Callable<List<AppInfo>> {
  public final AppInfoDao_Impl dao;

  public final RoomSQLiteQuery _statement;

  public AppInfoQueryCallable(AppInfoDao_Impl dao, RoomSQLiteQuery _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  @Override
  public void finalize() {
    _statement.release();
  }

  @Override
  public List<AppInfo> call() {
    final Cursor _cursor = DBUtil.query(dao.__db, _statement, false, null);
    try {
      // Both columns are looked up by name once, before the loop; a missing column throws instead
      // of yielding zeros.
      final int _cursorIndexOfDummy = CursorUtil.getColumnIndexOrThrow(_cursor, "dummy");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        _item = new AppInfo();
        final int _tmpDummy;
        _tmpDummy = _cursor.getInt(_cursorIndexOfDummy);
        _item.dummy = _tmpDummy;
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.versionCode = _tmpVersionCode;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in finally frees the cursor even when mapping throws.
      _cursor.close();
    }
  }
}
