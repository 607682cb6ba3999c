/*
 * Loads the full note list for NoteDaoImpl.getAll: call runs the stored select on the DAO's
 * database, looks up every column index by name, then builds one Note per row and returns them in
 * cursor order, which the query sorts. The acquired query is released only in finalize, so it
 * stays held as long as this callable is reachable.
 */
package app.notes;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public class NoteQueryCallable implements Callable<List<Note>> {
  public final NoteDaoImpl dao;

  public final RoomSQLiteQuery _statement;

  public NoteQueryCallable(NoteDaoImpl dao, RoomSQLiteQuery _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  @Override
  public void finalize() {
    _statement.release();
  }

  @Override
  public List<Note> call() {
    // Each call opens a new cursor on the same bound query, so the LiveData can rerun it after
    // every change.
    final Cursor _cursor = DBUtil.query(dao.__db, _statement, false, null);
    try {
      // The id comes from the rowid column, matching what the adapters write; any column missing
      // from the result throws here, before any rows are read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified_time");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfBlImportant = CursorUtil.getColumnIndexOrThrow(_cursor, "important");
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "note_id");
      final int _cursorIndexOfBlFromFile = CursorUtil.getColumnIndexOrThrow(_cursor, "from_file");
      final int _cursorIndexOfRawAudioFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_file_path");
      final int _cursorIndexOfNoteFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "note_folder_path");
      final int _cursorIndexOfSharedAudioFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "share_audio_file_path");
      // Sized to the row count; an empty table yields an empty list.
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Note _item;
        // The no-argument constructor fills defaults, including a random noteId, which the loop
        // overwrites from the note_id column.
        _item = new Note();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpTitle;
        // getString gives null for a NULL column, so a note stored with a null title comes back
        // null rather than the empty default.
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.createTime = _tmpCreateTime;
        final long _tmpLastModifiedTime;
        _tmpLastModifiedTime = _cursor.getLong(_cursorIndexOfLastModifiedTime);
        _item.lastModifiedTime = _tmpLastModifiedTime;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final boolean _tmpBlImportant;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBlImportant);
        // Any nonzero stored value counts as true, matching the 1 or 0 the adapters bind.
        _tmpBlImportant = _tmp != 0;
        _item.blImportant = _tmpBlImportant;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item.noteId = _tmpNoteId;
        final boolean _tmpBlFromFile;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBlFromFile);
        _tmpBlFromFile = _tmp_1 != 0;
        _item.blFromFile = _tmpBlFromFile;
        final String _tmpRawAudioFilePath;
        _tmpRawAudioFilePath = _cursor.getString(_cursorIndexOfRawAudioFilePath);
        _item.setRawAudioFilePath(_tmpRawAudioFilePath);
        final String _tmpNoteFolderPath;
        _tmpNoteFolderPath = _cursor.getString(_cursorIndexOfNoteFolderPath);
        _item.setNoteFolderPath(_tmpNoteFolderPath);
        final String _tmpSharedAudioFilePath;
        _tmpSharedAudioFilePath = _cursor.getString(_cursorIndexOfSharedAudioFilePath);
        _item.setSharedAudioFilePath(_tmpSharedAudioFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed even if a read throws; the query itself is not released here.
      _cursor.close();
    }
  }
}
