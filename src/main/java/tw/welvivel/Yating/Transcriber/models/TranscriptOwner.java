/*
 * Gson-mapped owner profile with email, name and avatar URL; the avatar URL is read from the JSON
 * key picture. Only name and avatarUrl have getters. email is reachable only through equals,
 * hashCode and toString.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class TranscriptOwner {
   @SerializedName("picture")
   private String avatarUrl;
   @SerializedName("email")
   private String email;
   @SerializedName("name")
   private String name;

   public final String getAvatarUrl() {
      return this.avatarUrl;
   }

   public final String getName() {
      return this.name;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof TranscriptOwner)) {
         return false;
      }
      TranscriptOwner owner = (TranscriptOwner) o;
      if (!Intrinsics.areEqual(this.email, owner.email)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.name, owner.name)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.avatarUrl, owner.avatarUrl)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      // Folds email, name and avatarUrl in the same order that equals compares them, using factor
      // 31. All three must be non-null here.
      return (this.email.hashCode() * 31 + this.name.hashCode()) * 31 + this.avatarUrl.hashCode();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("TranscriptOwner(email=");
      builder.append(this.email);
      builder.append(", name=");
      builder.append(this.name);
      builder.append(", avatarUrl=");
      builder.append(this.avatarUrl);
      builder.append(')');
      return builder.toString();
   }
}
