/*
 * Room DAO for the full-text-indexed Note table. Reads return LiveData, which Room re-emits when
 * the table changes. Inserts use REPLACE, so a note whose rowid already exists is overwritten. The
 * migrate method writes a whole list inside one transaction.
 */
package tw.welvivel.Yating.Transcriber.Database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface NoteDao {
    @Query("SELECT * FROM Note WHERE `rowid` IN (:noteIds)")
    fun loadAllByIds(noteIds: IntArray): LiveData<List<Note>>

    /**
     * Important notes come first, then the newest by creation time within each group.
     */
    @Query("SELECT * FROM Note ORDER BY important DESC, create_time DESC")
    fun getAll(): LiveData<List<Note>>

    @Transaction @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNote(vararg note: Note)

    @Transaction @Update
    fun updateNote(vararg note: Note)

    @Transaction @Delete
    fun deleteNote(vararg note: Note)

    /**
     * Each insertNote call joins this outer transaction, so a failure rolls back the whole batch.
     */
    @Transaction
    fun migrate(noteList: List<Note>) {
        for (note in noteList) {
            insertNote((note))
        }
    }
}
