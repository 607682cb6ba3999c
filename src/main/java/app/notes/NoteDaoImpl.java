/*
 * Maps Note objects to the Note table with Room. Three statement adapters, for insert, delete and
 * update, bind the note's fields to positional parameters, and each write method runs its adapter
 * inside a database transaction. getAll returns LiveData backed by NoteQueryCallable, and migrate
 * hands a list to NoteDao.DefaultImpls.insertAll, which reaches back into this class's public
 * database and insertion adapter fields.
 */
package app.notes;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

public final class NoteDaoImpl implements NoteDao {
  /**
   * Shared with NoteDao.DefaultImpls and NoteQueryCallable, which use it directly.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Note> __insertionAdapterOfNote;

  public final EntityDeletionOrUpdateAdapter<Note> __deletionAdapterOfNote;

  public final EntityDeletionOrUpdateAdapter<Note> __updateAdapterOfNote;

  public NoteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNote = new EntityInsertionAdapter<Note>(__db) {
      @Override
      public String createQuery() {
        // The note's id is written as the rowid, so inserting a note whose id already names a row
        // replaces that row.
        return "INSERT OR REPLACE INTO `Note` (`rowid`,`title`,`create_time`,`last_modified_time`,`content`,`duration`,`important`,`note_id`,`from_file`,`audio_file_path`,`note_folder_path`,`share_audio_file_path`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Note value) {
        // Parameter positions follow the column list above: 1 is id, 7 and 9 are the booleans
        // stored as 1 or 0, and null strings are bound as SQL NULL rather than skipped.
        statement.bindLong(1, value.id);
        if (value.title == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.title);
        }
        statement.bindLong(3, value.createTime);
        statement.bindLong(4, value.lastModifiedTime);
        if (value.content == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.content);
        }
        statement.bindLong(6, value.duration);
        final int _tmp;
        _tmp = value.blImportant ? 1 : 0;
        statement.bindLong(7, _tmp);
        if (value.noteId == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.noteId);
        }
        final int _tmp_1;
        _tmp_1 = value.blFromFile ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (value.rawAudioFilePath == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.rawAudioFilePath);
        }
        if (value.noteFolderPath == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.noteFolderPath);
        }
        if (value.sharedAudioFilePath == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.sharedAudioFilePath);
        }
      }
    };
    this.__deletionAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Note` WHERE `rowid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Note value) {
        // Only id is bound; a note whose other fields differ from the stored row still deletes it.
        statement.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, as the new rowid and in WHERE, so the row keeps its key and every
        // other column is overwritten from the note.
        return "UPDATE OR ABORT `Note` SET `rowid` = ?,`title` = ?,`create_time` = ?,`last_modified_time` = ?,`content` = ?,`duration` = ?,`important` = ?,`note_id` = ?,`from_file` = ?,`audio_file_path` = ?,`note_folder_path` = ?,`share_audio_file_path` = ? WHERE `rowid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Note value) {
        statement.bindLong(1, value.id);
        if (value.title == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.title);
        }
        statement.bindLong(3, value.createTime);
        statement.bindLong(4, value.lastModifiedTime);
        if (value.content == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.content);
        }
        statement.bindLong(6, value.duration);
        final int _tmp;
        _tmp = value.blImportant ? 1 : 0;
        statement.bindLong(7, _tmp);
        if (value.noteId == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.noteId);
        }
        final int _tmp_1;
        _tmp_1 = value.blFromFile ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (value.rawAudioFilePath == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.rawAudioFilePath);
        }
        if (value.noteFolderPath == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.noteFolderPath);
        }
        if (value.sharedAudioFilePath == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.sharedAudioFilePath);
        }
        // Position 13 is the WHERE rowid; a note whose id matches no row changes nothing.
        statement.bindLong(13, value.id);
      }
    };
  }

  @Override
  public LiveData<List<Note>> getAll() {
    // Important notes come first, then the newest by creation time within each group. The table
    // array lists only Note, the table this query reads.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Note ORDER BY important DESC, create_time DESC", 0);
    // false marks the query as not needing a transaction; the LiveData reloads the list whenever
    // the Note table is reported changed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Note"}, false, new NoteQueryCallable(this, query));
  }

  @Override
  public void insertNote(Note note) {
    __db.runInTransaction(() -> __insertionAdapterOfNote.insert(note));
  }

  @Override
  public void updateNote(Note note) {
    // The count of changed rows from handle is dropped, so the caller cannot tell whether the id
    // matched a row.
    __db.runInTransaction(() -> __updateAdapterOfNote.handle(note));
  }

  @Override
  public void deleteNote(Note note) {
    __db.runInTransaction(() -> __deletionAdapterOfNote.handle(note));
  }

  @Override
  public void migrate(List<Note> noteList) {
    // insertAll opens a transaction per note, but these nest inside this outer one, so the notes
    // commit together when it ends.
    __db.runInTransaction(() -> NoteDao.DefaultImpls.insertAll(this, noteList));
  }
}
