package tw.welvivel.Yating.Transcriber.models;

import a9.b_2;

import kotlin.Metadata;

import p1.l0_2;

/**
 * email has no getter but still takes part in equals and hashCode. All three fields must be
 * non-null before hashing.
 */
@Metadata
public final class TranscriptOwner {
   @b_2("picture")
   private String avatarUrl;
   @b_2("email")
   private String email;
   @b_2("name")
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
      if (!l0_2.c(this.email, owner.email)) {
         return false;
      }
      if (!l0_2.c(this.name, owner.name)) {
         return false;
      }
      if (!l0_2.c(this.avatarUrl, owner.avatarUrl)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      return (this.email.hashCode() * 31 + this.name.hashCode()) * 31 + this.avatarUrl.hashCode();
   }

   @Override
   public String toString() {
      StringBuilder builder = android.support.v4.media.b_2.a("TranscriptOwner(email=");
      builder.append(this.email);
      builder.append(", name=");
      builder.append(this.name);
      builder.append(", avatarUrl=");
      builder.append(this.avatarUrl);
      builder.append(')');
      return builder.toString();
   }
}
