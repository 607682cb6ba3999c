/*
 * Handles the legacy note's delete dialog without checking which button was pressed. The note's
 * folder on disk is removed first, then DeleteNoteTask removes its row through the fragment's note
 * DAO.
 */
package transcriptlist;

import android.content.DialogInterface;

import java.io.File;

import app.notes.Note;
import app.notes.db.DeleteNoteTask;

import tw.welvivel.Yating.Transcriber.fragment.list.legacy.LegacyListFragment;
import tw.welvivel.Yating.Transcriber.utils.Utils;

/**
 * Confirms deleting a legacy note: its folder goes, then its row.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final Note note;
    private final LegacyListFragment fragment;

    public DeleteConfirmListener(Note note, LegacyListFragment fragment) {
        this.note = note;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Utils.deleteRecursively(new File(note.noteFolderPath));
        // The note is wrapped in an array cast to Object[], so it is passed as the task's varargs
        // list.
        new DeleteNoteTask(fragment.mNoteViewModel.repository.noteDao).execute((Object[]) new Note[]{note});
    }
}
