/*
 * Room DAO for AppInfo: inserts replace rows whose key already exists, and reads return LiveData
 * that Room refreshes when the table changes.
 */
package tw.welvivel.Yating.Transcriber.Database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface AppInfoDao {
  @Insert(onConflict = REPLACE)
  @Transaction
  fun insertVersion(vararg version: AppInfo)

  @Query("SELECT * FROM AppInfo")
  fun getVersion(): LiveData<List<AppInfo>>
}
