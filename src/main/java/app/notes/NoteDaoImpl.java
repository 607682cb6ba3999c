package app.notes;

import androidx.room.RoomDatabase;

import d1.f_2;
import z0.a_2;
import z0.b_2;

public final class NoteDaoImpl implements NoteDao {
  public final RoomDatabase __db;

  public final b_2<Note> __insertionAdapterOfNote;

  public final a_2<Note> __deletionAdapterOfNote;

  public final a_2<Note> __updateAdapterOfNote;

  public NoteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNote = new b_2<Note>(__db) {
      @Override
      public String c() {
        // id is bound to rowid, so a note whose id matches an existing row replaces that whole
        // row.
        return "INSERT OR REPLACE INTO `Note` (`rowid`,`title`,`create_time`,`last_modified_time`,`content`,`duration`,`important`,`note_id`,`from_file`,`audio_file_path`,`note_folder_path`,`share_audio_file_path`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void e(f_2 statement, Note value) {
        statement.n.bindLong(1, value.id);
        // Null strings become SQL NULL; empty strings stay empty.
        if (value.title == null) {
          statement.n.bindNull(2);
        } else {
          statement.n.bindString(2, value.title);
        }
        statement.n.bindLong(3, value.createTime);
        statement.n.bindLong(4, value.lastModifiedTime);
        if (value.content == null) {
          statement.n.bindNull(5);
        } else {
          statement.n.bindString(5, value.content);
        }
        statement.n.bindLong(6, value.duration);
        final int _tmp;
        // SQLite has no boolean type, so flags are stored as 1 or 0.
        _tmp = value.blImportant ? 1 : 0;
        statement.n.bindLong(7, _tmp);
        if (value.noteId == null) {
          statement.n.bindNull(8);
        } else {
          statement.n.bindString(8, value.noteId);
        }
        final int _tmp_1;
        _tmp_1 = value.blFromFile ? 1 : 0;
        statement.n.bindLong(9, _tmp_1);
        if (value.rawAudioFilePath == null) {
          statement.n.bindNull(10);
        } else {
          statement.n.bindString(10, value.rawAudioFilePath);
        }
        if (value.noteFolderPath == null) {
          statement.n.bindNull(11);
        } else {
          statement.n.bindString(11, value.noteFolderPath);
        }
        if (value.sharedAudioFilePath == null) {
          statement.n.bindNull(12);
        } else {
          statement.n.bindString(12, value.sharedAudioFilePath);
        }
      }
    };
    this.__deletionAdapterOfNote = new a_2<Note>(__db) {
      @Override
      public String c() {
        // Matches on id alone; other fields of the note play no part.
        return "DELETE FROM `Note` WHERE `rowid` = ?";
      }

      @Override
      public void e(f_2 statement, Note value) {
        statement.n.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfNote = new a_2<Note>(__db) {
      @Override
      public String c() {
        // OR ABORT makes a constraint violation fail this statement and undo its changes. rowid is
        // set and matched with the same id.
        return "UPDATE OR ABORT `Note` SET `rowid` = ?,`title` = ?,`create_time` = ?,`last_modified_time` = ?,`content` = ?,`duration` = ?,`important` = ?,`note_id` = ?,`from_file` = ?,`audio_file_path` = ?,`note_folder_path` = ?,`share_audio_file_path` = ? WHERE `rowid` = ?";
      }

      @Override
      public void e(f_2 statement, Note value) {
        statement.n.bindLong(1, value.id);
        if (value.title == null) {
          statement.n.bindNull(2);
        } else {
          statement.n.bindString(2, value.title);
        }
        statement.n.bindLong(3, value.createTime);
        statement.n.bindLong(4, value.lastModifiedTime);
        if (value.content == null) {
          statement.n.bindNull(5);
        } else {
          statement.n.bindString(5, value.content);
        }
        statement.n.bindLong(6, value.duration);
        final int _tmp;
        _tmp = value.blImportant ? 1 : 0;
        statement.n.bindLong(7, _tmp);
        if (value.noteId == null) {
          statement.n.bindNull(8);
        } else {
          statement.n.bindString(8, value.noteId);
        }
        final int _tmp_1;
        _tmp_1 = value.blFromFile ? 1 : 0;
        statement.n.bindLong(9, _tmp_1);
        if (value.rawAudioFilePath == null) {
          statement.n.bindNull(10);
        } else {
          statement.n.bindString(10, value.rawAudioFilePath);
        }
        if (value.noteFolderPath == null) {
          statement.n.bindNull(11);
        } else {
          statement.n.bindString(11, value.noteFolderPath);
        }
        if (value.sharedAudioFilePath == null) {
          statement.n.bindNull(12);
        } else {
          statement.n.bindString(12, value.sharedAudioFilePath);
        }
        // Must equal the value bound at index 1. Otherwise the update would move the row to a
        // different rowid.
        statement.n.bindLong(13, value.id);
      }
    };
  }
}
