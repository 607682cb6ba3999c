package tw.welvivel.Yating.Transcriber.models;

import android.support.v4.media.b_2;

import kotlin.Metadata;

import p1.l0_2;

/**
 * hashCode dereferences both name and email, so both must be non-null before hashing. equals
 * compares both fields.
 */
@Metadata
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
      if (!l0_2.c(this.name, editor.name)) {
         return false;
      }
      if (!l0_2.c(this.email, editor.email)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      return this.name.hashCode() * 31 + this.email.hashCode();
   }

   @Override
   public String toString() {
      StringBuilder builder = b_2.a("TranscriptEditor(name=");
      builder.append(this.name);
      builder.append(", email=");
      builder.append(this.email);
      builder.append(')');
      return builder.toString();
   }
}
