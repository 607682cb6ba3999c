/*
 * Value object pairing a note action type with a note id. Equality, hashing and the string form
 * all use both fields.
 */
package app.notes2;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.fragment.list.legacy.NoteActionType;

public final class NoteAction {
  public final NoteActionType type;
  public final int id;

  public NoteAction(NoteActionType type, int id) {
    // A null type is rejected here, which lets hashCode call type.hashCode without a null check.
    Intrinsics.checkNotNullParameter(type, "type");
    this.type = type;
    this.id = id;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof NoteAction)) {
      return false;
    }
    NoteAction noteAction = (NoteAction) other;
    // The type is compared by reference.
    if (type != noteAction.type) {
      return false;
    }
    if (id != noteAction.id) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // For example, a type whose hash is 5 with id 3 gives 5*31+3 = 158.
    return type.hashCode() * 31 + id;
  }

  @Override
  public String toString() {
    StringBuilder buff = new StringBuilder();
    buff.append("NoteAction(type=").append(type).append(", id=").append(id).append(')');
    return buff.toString();
  }
}
