/*
 * Room table for a stored version code; with the default dummy key of 0, REPLACE inserts keep
 * overwriting one row.
 */
package tw.welvivel.Yating.Transcriber.Database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class AppInfo constructor(@PrimaryKey
                               @ColumnInfo(name = "dummy")
                               var dummy: Int = 0,
                               @ColumnInfo(name = "version_code")
                               var versionCode: Int = 0)
