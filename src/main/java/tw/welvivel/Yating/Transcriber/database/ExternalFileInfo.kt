/*
 * Room row recording one timestamp; an id of 0 lets Room assign the next id on insert, and time
 * defaults to Utils.currentTimeInMillis when the object is built.
 */
package tw.welvivel.Yating.Transcriber.Database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import tw.welvivel.Yating.Transcriber.Utils.Utils

@Entity
data class ExternalFileInfo constructor(@PrimaryKey(autoGenerate = true)
                                        @ColumnInfo(name = "id")
                                        var id: Int = 0,
                                        @ColumnInfo(name = "time")
                                        var time: Long = Utils.currentTimeInMillis)
