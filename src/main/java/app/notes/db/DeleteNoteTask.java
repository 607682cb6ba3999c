/*
 * Deletes a single note on an AsyncTask background thread. It opens a Room transaction on the DAO
 * implementation's database, runs the deletion adapter, and marks the transaction successful. The
 * finally block ends the transaction either way.
 */
package app.notes.db;

import android.os.AsyncTask;

import kotlin.Unit;

import com.orhanobut.logger.Logger;

import app.notes.Note;
import app.notes.NoteDao;
import app.notes.NoteDaoImpl;

import kotlin.jvm.internal.Intrinsics;

public final class DeleteNoteTask extends AsyncTask {
    public final NoteDao noteDao;

    public DeleteNoteTask(NoteDao mNoteDao) {
        Intrinsics.checkNotNullParameter(mNoteDao, "mNoteDao");
        this.noteDao = mNoteDao;
    }

    @Override
    public Object doInBackground(Object[] param) {
        // Only the first element of the array is deleted. An empty array makes params[0] throw
        // inside the try, so the error is logged and not propagated.
        Note[] params = (Note[]) param;
        Intrinsics.checkNotNullParameter(params, "params");
        try {
            Note[] notes = {params[0]};
            ((NoteDaoImpl) noteDao).__db.assertNotSuspendingTransaction();
            ((NoteDaoImpl) noteDao).__db.beginTransaction();
            // If handleMultiple throws, setTransactionSuccessful is skipped and endTransaction in
            // finally leaves the delete uncommitted.
            try {
                ((NoteDaoImpl) noteDao).__deletionAdapterOfNote.handleMultiple(notes);
                ((NoteDaoImpl) noteDao).__db.setTransactionSuccessful();
            } finally {
                ((NoteDaoImpl) noteDao).__db.endTransaction();
            }
        } catch (Exception exception) {
            // Failures are logged, not rethrown, so the task returns Unit.INSTANCE either way.
            String message = new StringBuilder("Db Delete: ").append(exception.getCause()).append(' ').append(exception.getMessage()).toString();
            Logger.d(message);
        }

        return Unit.INSTANCE;
    }
}
