package app.notes.db;

import android.os.AsyncTask;

import k9.e_2;

import logging.Logger;

import app.notes.Note;
import app.notes.NoteDao;
import app.notes.NoteDaoImpl;

import p1.l0_2;

public final class DeleteNoteTask extends AsyncTask {
    public final NoteDao noteDao;

    public DeleteNoteTask(NoteDao mNoteDao) {
        l0_2.h(mNoteDao, "mNoteDao");
        this.noteDao = mNoteDao;
    }

    @Override
    public Object doInBackground(Object[] param) {
        Note[] params = (Note[]) param;
        l0_2.h(params, "params");
        try {
            NoteDao noteDao = this.noteDao;
            // Only the first note is deleted. Extra notes are ignored, and an empty array throws
            // and is only logged below.
            Note[] notes = {params[0]};
            ((NoteDaoImpl) noteDao).database.b();
            ((NoteDaoImpl) noteDao).database.c();
            try {
                ((NoteDaoImpl) noteDao).deleteAdapter.f(notes);
                ((NoteDaoImpl) noteDao).database.j();
            } finally {
                ((NoteDaoImpl) noteDao).database.f();
            }
        } catch (Exception exception) {
            // Failures are logged, not rethrown, so the task returns e_2.a either way.
            String message = new StringBuilder("Db Delete: ").append(exception.getCause()).append(' ').append((Object) exception.getMessage()).toString();
            Logger.log(message);
        }

        return e_2.a;
    }
}
