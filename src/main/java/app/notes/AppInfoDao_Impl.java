/*
 * Stores and reads AppInfo rows through Room: the insertion adapter binds dummy and versionCode
 * into an insert-or-replace statement, and getVersion wraps a select of the whole table in
 * LiveData whose loading is done by AppInfoQueryCallable.
 */
package app.notes;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.List;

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
        return "INSERT OR REPLACE INTO `AppInfo` (`dummy`,`version_code`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppInfo value) {
        statement.bindLong(1, value.dummy);
        statement.bindLong(2, value.versionCode);
      }
    };
  }

  @Override
  public void insertVersion(AppInfo... version) {
    // All given rows go in within one transaction, so a failure partway leaves none of them
    // stored.
    __db.runInTransaction(() -> __insertionAdapterOfAppInfo.insert(version));
  }

  @Override
  public LiveData<List<AppInfo>> getVersion() {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM AppInfo", 0);
    // The LiveData reruns the query when the AppInfo table is reported changed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"AppInfo"}, false, new AppInfoQueryCallable(this, query));
  }
}
