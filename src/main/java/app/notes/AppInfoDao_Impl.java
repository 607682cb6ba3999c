package app.notes;

import androidx.room.RoomDatabase;

import d1.f_2;
import z0.b_2;

public final class AppInfoDao_Impl implements AppInfoDao {
  public final RoomDatabase __db;

  public final b_2<AppInfo> __insertionAdapterOfAppInfo;

  public AppInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppInfo = new b_2<AppInfo>(__db) {
      @Override
      public String c() {
        // OR REPLACE means a row that conflicts on a key is replaced instead of failing the
        // insert.
        return "INSERT OR REPLACE INTO `AppInfo` (`dummy`,`version_code`) VALUES (?,?)";
      }

      @Override
      public void e(f_2 statement, AppInfo value) {
        // Bind indexes are 1-based and follow the column order in the SQL string above.
        statement.n.bindLong(1, value.dummy);
        statement.n.bindLong(2, value.versionCode);
      }
    };
  }
}
