/*
 * Event carrying a note whose title has changed, posted to EventBus by the legacy transcript
 * rename. Equality and hashing follow the wrapped note.
 */
package app.notes2;

import kotlin.jvm.internal.Intrinsics;

import app.notes.Note;

public final class NoteUpdate {
  public final Note note;

  public NoteUpdate(Note note) {
    this.note = note;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (!(other instanceof NoteUpdate))
      return false;
    NoteUpdate that = (NoteUpdate) other;
    // areEqual treats two null notes as equal and uses the note's own equals otherwise.
    if (!Intrinsics.areEqual(this.note, that.note))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Unlike equals, this call needs a non-null note.
    return note.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder buff = new StringBuilder();
    buff.append("NoteUpdate(note=").append(note).append(')');
    return buff.toString();
  }
}
