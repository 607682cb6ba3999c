package tw.welvivel.Yating.Transcriber.Database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Fts4
import androidx.room.PrimaryKey

import java.util.UUID

/**
 * FTS4 table: Room requires its primary key to map to the implicit rowid column, so id is that
 * rowid. noteId gets a fresh random UUID whenever a Note is built without one.
 */
@Entity
@Fts4
data class Note(
    // rowID
    @PrimaryKey @ColumnInfo(name = "rowid") var id: Int = 0,
    // Note Title
    @ColumnInfo(name = "title") var title: String = "",
    // ms, when this note is created.
    @ColumnInfo(name = "create_time") var createTime: Long = 0,
    // ms, when the content of this note is modified.
    @ColumnInfo(name = "last_modified_time") var lastModifiedTime: Long = 0,
    // Note content.
    @ColumnInfo(name = "content") var content: String = "",
    @ColumnInfo(name = "duration") var duration: Long = 0,
    // Marked as important
    @ColumnInfo(name = "important") var blImportant: Boolean = false,
    // Note ID
    @ColumnInfo(name = "note_id") var noteId: String = UUID.randomUUID().toString(),
    // Come from external file
    @ColumnInfo(name = "from_file") var blFromFile: Boolean = false,
    // Raw audio file path
    @ColumnInfo(name = "audio_file_path") var rawAudioFilePath: String = "",
    // note folder
    @ColumnInfo(name = "note_folder_path") var noteFolderPath: String = "",
    // Shared audio file path
    @ColumnInfo(name = "share_audio_file_path") var sharedAudioFilePath: String = ""
)
