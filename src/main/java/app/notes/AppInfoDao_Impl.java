package app.notes;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;

public final class AppInfoDao_Impl implements AppInfoDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<AppInfo> __insertionAdapterOfAppInfo;

  public AppInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppInfo = new EntityInsertionAdapter<AppInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts on a key is replaced instead of failing the
        // insert.
        return "INSERT OR REPLACE INTO `AppInfo` (`dummy`,`version_code`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppInfo value) {
        // Bind indexes are 1-based and follow the column order in the SQL string above.
        statement.bindLong(1, value.dummy);
        statement.bindLong(2, value.versionCode);
      }
    };
  }
}
