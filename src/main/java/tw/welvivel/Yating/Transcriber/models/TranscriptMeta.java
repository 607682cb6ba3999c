/*
 * Pairs a duration with a display name, both Gson-mapped, and formats the duration through Utils
 * in the same way TranscriptInfo does. duration is final and set only by the constructor, while
 * displayName can be replaced with setDisplayName.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.utils.Utils;

public final class TranscriptMeta {
   @SerializedName("duration")
   private final int duration;
   @SerializedName("displayName")
   private String displayName;

   public TranscriptMeta(int duration, String displayName) {
      this.duration = duration;
      this.displayName = displayName;
   }

   public final String getDisplayName() {
      return this.displayName;
   }

   public final String getDurationText() {
      return Utils.INSTANCE.formatDuration(this.duration, false);
   }

   public final int getDuration() {
      return this.duration;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof TranscriptMeta)) {
         return false;
      }
      TranscriptMeta meta = (TranscriptMeta) o;
      if (this.duration != meta.duration) {
         return false;
      }
      if (!Intrinsics.areEqual(this.displayName, meta.displayName)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      // Folds duration then displayName with factor 31. For example, duration 2 and a name hashing
      // to 5 give 67. displayName must be non-null here.
      return this.duration * 31 + this.displayName.hashCode();
   }

   /**
    * Changes the result of equals and hashCode, so an instance should not be renamed while it is
    * stored in a hashed collection.
    */
   public final void setDisplayName(String displayName) {
      this.displayName = displayName;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("TranscriptMeta(duration=");
      builder.append(this.duration);
      builder.append(", displayName=");
      builder.append(this.displayName);
      builder.append(')');
      return builder.toString();
   }
}
