/*
 * Holds a transcript editor's name and email as a value object. equals compares both fields
 * null-safely and toString prints them. No constructor parameter or setter assigns either field,
 * so a plainly constructed instance starts with both null.
 */
package tw.welvivel.Yating.Transcriber.models;


import kotlin.jvm.internal.Intrinsics;

public final class TranscriptEditor {
   private String email;
   private String name;

   public final String getEmail() {
      return this.email;
   }

   public final String getName() {
      return this.name;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof TranscriptEditor)) {
         return false;
      }
      TranscriptEditor editor = (TranscriptEditor) o;
      if (!Intrinsics.areEqual(this.name, editor.name)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.email, editor.email)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      // Folds name then email with factor 31. Both must be non-null here.
      return this.name.hashCode() * 31 + this.email.hashCode();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("TranscriptEditor(name=");
      builder.append(this.name);
      builder.append(", email=");
      builder.append(this.email);
      builder.append(')');
      return builder.toString();
   }
}
