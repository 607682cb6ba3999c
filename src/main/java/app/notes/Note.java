/*
 * Holds one note as a plain mutable record of twelve fields, with value equality, hashing and a
 * string form over all of them. The masked constructor lets a caller supply some fields and
 * default the rest, and the no-argument constructor defaults every field, including a fresh random
 * noteId. Setters exist for five of the string fields; the other fields are written directly.
 */
package app.notes;

import java.util.Objects;
import java.util.UUID;

public final class Note {
        public int id;
        public String title;
        public long createTime;
        public long lastModifiedTime;
        public String content;
        public long duration;
        public boolean blImportant;
        /**
         * Random UUID text when defaulted; unlike the other fields it differs between two
         * default-built notes.
         */
        public String noteId;
        public boolean blFromFile;
        public String rawAudioFilePath;
        public String noteFolderPath;
        public String sharedAudioFilePath;

        // Each set bit of defaultsMask replaces the matching argument with its default value.
        public Note(int id, String title, long createTime, long lastModifiedTime, String content, long duration,
                boolean blImportant, String noteId, boolean blFromFile, String rawAudioFilePath,
                String noteFolderPath, String sharedAudioFilePath, int defaultsMask) {
            // Bits run from 0x1 for id up to 0x800 for sharedAudioFilePath in parameter order; for
            // example mask 0x12 defaults title and content to empty strings and keeps every other
            // argument.
            this.id = (defaultsMask & 0x1) != 0 ? 0 : id;
            this.title = (defaultsMask & 0x2) != 0 ? "" : title;
            this.createTime = (defaultsMask & 0x4) != 0 ? 0L : createTime;
            this.lastModifiedTime = (defaultsMask & 0x8) != 0 ? 0L : lastModifiedTime;
            this.content = (defaultsMask & 0x10) != 0 ? "" : content;
            this.duration = (defaultsMask & 0x20) != 0 ? 0L : duration;
            this.blImportant = (defaultsMask & 0x40) != 0 ? false : blImportant;
            // A new UUID is drawn on every defaulted construction, so each such note gets its own
            // id.
            this.noteId = (defaultsMask & 0x80) != 0 ? UUID.randomUUID().toString() : noteId;
            this.blFromFile = (defaultsMask & 0x100) != 0 ? false : blFromFile;
            this.rawAudioFilePath = (defaultsMask & 0x200) != 0 ? "" : rawAudioFilePath;
            this.noteFolderPath = (defaultsMask & 0x400) != 0 ? "" : noteFolderPath;
            this.sharedAudioFilePath = (defaultsMask & 0x800) != 0 ? "" : sharedAudioFilePath;
        }

        public Note() {
            // 4095 is 0xFFF, all twelve bits set, so every null and zero passed here is replaced:
            // strings become empty and noteId a random UUID.
            this(0, null, 0L, 0L, null, 0L, false, null, false, null, null, null, 4095);
        }

        public final void setContent(String value) {
            this.content = value;
        }

        public final void setNoteFolderPath(String value) {
            this.noteFolderPath = value;
        }

        public final void setRawAudioFilePath(String value) {
            this.rawAudioFilePath = value;
        }

        public final void setSharedAudioFilePath(String value) {
            this.sharedAudioFilePath = value;
        }

        /**
         * Accepts null; the cursor mapping passes stored NULLs straight in.
         */
        public final void setTitle(String value) {
            this.title = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Note)) {
                return false;
            }
            Note other = (Note) o;
            // Compares all twelve fields, strings null-safely, so two notes are equal only when
            // noteId also matches; two default-built notes therefore differ.
            return id == other.id
                    && Objects.equals(title, other.title)
                    && createTime == other.createTime
                    && lastModifiedTime == other.lastModifiedTime
                    && Objects.equals(content, other.content)
                    && duration == other.duration
                    && blImportant == other.blImportant
                    && Objects.equals(noteId, other.noteId)
                    && blFromFile == other.blFromFile
                    && Objects.equals(rawAudioFilePath, other.rawAudioFilePath)
                    && Objects.equals(noteFolderPath, other.noteFolderPath)
                    && Objects.equals(sharedAudioFilePath, other.sharedAudioFilePath);
        }

        @Override
        public int hashCode() {
            // Each step multiplies by 31 and adds the next field's hash, with int overflow
            // wrapping, in the same field order as equals; longs use Long.hashCode and booleans
            // add 1 or 0.
            int result = id;
            result = 31 * result + Objects.hashCode(title);
            result = 31 * result + Long.hashCode(createTime);
            result = 31 * result + Long.hashCode(lastModifiedTime);
            result = 31 * result + Objects.hashCode(content);
            result = 31 * result + Long.hashCode(duration);
            result = 31 * result + (blImportant ? 1 : 0);
            result = 31 * result + Objects.hashCode(noteId);
            result = 31 * result + (blFromFile ? 1 : 0);
            result = 31 * result + Objects.hashCode(rawAudioFilePath);
            result = 31 * result + Objects.hashCode(noteFolderPath);
            result = 31 * result + Objects.hashCode(sharedAudioFilePath);
            return result;
        }

        @Override
        public String toString() {
            // Lists every field, including the full content text.
            return new StringBuilder("Note(id=").append(id).append(", title=").append(title)
                    .append(", createTime=").append(createTime).append(", lastModifiedTime=").append(lastModifiedTime)
                    .append(", content=").append(content).append(", duration=").append(duration)
                    .append(", blImportant=").append(blImportant).append(", noteId=").append(noteId)
                    .append(", blFromFile=").append(blFromFile).append(", rawAudioFilePath=").append(rawAudioFilePath)
                    .append(", noteFolderPath=").append(noteFolderPath)
                    .append(", sharedAudioFilePath=").append(sharedAudioFilePath).append(')').toString();
        }
}
