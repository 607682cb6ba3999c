package app.notes;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

public final class NoteStateHolder implements NoteStateContract {

    public NoteStateHolder(RoomDatabase database) {
        new AtomicBoolean(false);
        new AtomicBoolean(false);
    }
}
