/*
 * Declares the note operations backed by Room, plus a static helper that inserts a list of notes
 * one by one.
 */
package app.notes;

import java.util.Iterator;
import java.util.List;

import androidx.lifecycle.LiveData;

public interface NoteDao {
  LiveData<List<Note>> getAll();

  void insertNote(Note note);

  void updateNote(Note note);

  void deleteNote(Note note);

  void migrate(List<Note> noteList);

  final class DefaultImpls {
    /**
     * Only works with a NoteDaoImpl, since it casts dao to reach its database and insertion
     * adapter; an empty list does nothing.
     */
    public static void insertAll(NoteDao dao, List<Note> noteList) {
      Iterator<Note> iterator = noteList.iterator();
      // Each note is inserted in its own transaction.
      while(iterator.hasNext()) {
        Note[] items = {iterator.next()};
        NoteDaoImpl impl = (NoteDaoImpl) dao;
        impl.__db.assertNotSuspendingTransaction();
        impl.__db.beginTransaction();
        try {
          impl.__insertionAdapterOfNote.insert(items);
          impl.__db.setTransactionSuccessful();
        } finally {
          impl.__db.endTransaction();
        }
      }
    }
  }
}
