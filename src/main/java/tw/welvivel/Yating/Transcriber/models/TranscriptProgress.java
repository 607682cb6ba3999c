/*
 * Gson-mapped progress update carrying a numeric progress, a TranscriptProgressState stage and a
 * retry flag. Value equality covers all three fields. isRetry has no getter, so outside code sees
 * it only through equals, hashCode and toString.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class TranscriptProgress {
   @SerializedName("isRetry")
   private boolean isRetry;
   @SerializedName("progress")
   private double progress;
   @SerializedName("state")
   private TranscriptProgressState state;

   public final double getProgress() {
      return this.progress;
   }

   public final TranscriptProgressState getState() {
      return this.state;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof TranscriptProgress)) {
         return false;
      }
      TranscriptProgress other = (TranscriptProgress) o;
      // Boxed Double equality: NaN equals NaN, while 0.0 and -0.0 count as different.
      if (!Intrinsics.areEqual((Object) this.progress, other.progress)) {
         return false;
      }
      // Enum constants are singletons, so a reference comparison is exact here.
      if (this.state != other.state) {
         return false;
      }
      return this.isRetry == other.isRetry;
   }

   @Override
   public int hashCode() {
      long progressBits = Double.doubleToLongBits(this.progress);
      int progressHash = (int) (progressBits ^ progressBits >>> 32);
      // state must be non-null here.
      int stateHash = this.state.hashCode();
      int retryHash = this.isRetry ? 1 : 0;

      return (progressHash * 31 + stateHash) * 31 + retryHash;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("TranscriptProgress(progress=");
      builder.append(this.progress);
      builder.append(", state=");
      builder.append(this.state);
      builder.append(", isRetry=");
      builder.append(this.isRetry);
      builder.append(')');
      return builder.toString();
   }
}
