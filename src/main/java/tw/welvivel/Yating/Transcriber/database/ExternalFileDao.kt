/*
 * Room DAO for ExternalFileInfo rows: it adds records, deletes them all, and counts recent ones.
 */
package tw.welvivel.Yating.Transcriber.Database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface ExternalFileDao {
  @Insert(onConflict = REPLACE)
  @Transaction
  fun insert(vararg info: ExternalFileInfo)

  @Query("DELETE FROM `ExternalFileInfo`")
  @Transaction
  fun clear()

  /**
   * The bound is inclusive, so a row stamped exactly at timeAfter is counted.
   */
  @Query("SELECT COUNT(`time`) FROM `ExternalFileInfo` WHERE `time` >= (:timeAfter)")
  fun getCount(timeAfter: Long): Int
}
