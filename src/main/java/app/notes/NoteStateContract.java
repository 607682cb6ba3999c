package app.notes;

import tw.welvivel.Yating.Transcriber.Database.ExternalFileDao;

/**
 * The ExternalFileInfo DAO; only the older note list runs its queries.
 */
public interface NoteStateContract extends ExternalFileDao {
}
