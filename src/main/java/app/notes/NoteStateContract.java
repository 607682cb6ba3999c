package app.notes;

/**
 * The ExternalFileInfo DAO; the current program runs none of its queries.
 */
public interface NoteStateContract {
}
