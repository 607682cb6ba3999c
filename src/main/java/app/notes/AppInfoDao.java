package app.notes;

/**
 * The AppInfo DAO; its query is run through AppInfoQueryCallable.
 */
import java.util.List;

import androidx.lifecycle.LiveData;

public interface AppInfoDao {
  void insertVersion(AppInfo... version);

  LiveData<List<AppInfo>> getVersion();
}
