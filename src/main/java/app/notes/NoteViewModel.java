package app.notes;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.io.IOException;
import java.util.List;

import com.orhanobut.logger.Logger;
import app.notes.db.NoteRepository;

public final class NoteViewModel extends androidx.lifecycle.AndroidViewModel  {
    public final NoteRepository repository;
    public final LiveData<List<Note>> notesLiveData;
    public final LiveData<List<AppInfo>> appInfoLiveData;



    public NoteViewModel(Application application) throws IOException {
        super(application);
        this.repository = new NoteRepository(application);
        // These fields alias the repository's LiveData, so observers here see the repository's
        // updates.
        this.notesLiveData = this.repository.notes;
        this.appInfoLiveData = this.repository.appInfos;
    }

    /**
     * Scans only the last value the LiveData holds. Returns null if no list is loaded yet or no id
     * matches; the first match wins.
     */
    public final Note findNoteById(int noteId) {
        List<Note> notes = this.notesLiveData.getValue();
        if (notes != null) {
            for (Note note : notes) {
                if (noteId == note.id) {
                    return note;
                }
            }
        }
        return null;
    }

    /**
     * Failures are logged and swallowed, so callers cannot tell if the update took effect.
     */
    public final void updateNote(Note note) {
        try {
            this.repository.noteDao.updateNote(note);
        } catch (Exception e) {
            // getCause() may be null, which is appended as the text "null".
            Logger.d(new StringBuilder("Direct Update db ").append(e.getCause()).append(' ')
                    .append(e.getMessage()).toString());
        }
    }

    /**
     * Stores the notes made from the older folders (the DAO's migrate).
     */
    public final void migrateNote(List<Note> notes) {
        // One transaction around the whole list, so a failure leaves none of it stored.
        this.repository.noteDao.migrate(notes);
    }

    /**
     * Stores the version code row (the AppInfo DAO's insertVersion).
     */
    public final void insertVersion(AppInfo appInfo) {
        this.repository.appInfoDao.insertVersion(appInfo);
    }
}
