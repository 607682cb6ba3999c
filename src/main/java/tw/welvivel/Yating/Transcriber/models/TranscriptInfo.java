/*
 * Gson-mapped record of one transcript, deserialized from JSON, with @SerializedName tying each
 * field to its wire key, for example eid to id and ctime to createDate. Besides plain getters, it
 * derives display strings through Utils: duration is formatted as-is, and createDate is multiplied
 * by 1000 before relative-time formatting. equals and hashCode cover all sixteen fields, so two
 * instances match only when every field is equal, including nested sentences, speakers, owner and
 * share lists. name is the only field with a setter.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.utils.Utils;

public final class TranscriptInfo {
   @SerializedName("ctime")
   private long createDate;
   @SerializedName("duration")
   private int duration;
   @SerializedName("eid")
   private String id;
   @SerializedName("is_owner")
   private boolean isOwner;
   @SerializedName("enable_share_url")
   private boolean isUrlShareEnabled;
   @SerializedName("name")
   private String name;
   @SerializedName("owner")
   private TranscriptOwner owner;
   @SerializedName("owner_id")
   private String ownerId;
   /**
    * The only field hashCode tolerates as null, where it contributes 0.
    */
   @SerializedName("permission")
   private TranscriptSharePermission permission;
   @SerializedName("sentences")
   private List<TranscriptSentence> sentences;
   @SerializedName("share_id")
   private String shareId;
   @SerializedName("shared")
   private List<TranscriptShareInfo> shared;
   /**
    * Keyed by Integer. Gson converts the JSON object's string keys through the Integer adapter
    * when reading.
    */
   @SerializedName("speakers")
   private Map<Integer, String> speakers;
   @SerializedName("state")
   private TranscriptState state;
   @SerializedName("tags")
   private List<String> tags;
   @SerializedName("url")
   private String url;

   public final String getDurationText() {
      // duration goes to formatDuration unchanged. TranscriptSentence, by contrast, divides its
      // startTime by 1000 before making the same call.
      return Utils.INSTANCE.formatDuration(this.duration, false);
   }

   public final long getCreateDate() {
      return this.createDate;
   }

   public final String getCreateDateText() {
      // The product is computed in long, so a createDate of 5 becomes 5000 without any int
      // overflow.
      return Utils.INSTANCE.formatRelativeTime(this.createDate * 1000L);
   }

   public final int getDuration() {
      return this.duration;
   }

   public final String getId() {
      return this.id;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof TranscriptInfo)) {
         return false;
      }
      TranscriptInfo info = (TranscriptInfo) o;
      if (!Intrinsics.areEqual(this.id, info.id)) {
         return false;
      }
      // state, and later permission, are compared by reference with == and != rather than with
      // equals.
      if (this.state != info.state) {
         return false;
      }
      if (!Intrinsics.areEqual(this.ownerId, info.ownerId)) {
         return false;
      }
      if (this.duration != info.duration) {
         return false;
      }
      if (!Intrinsics.areEqual(this.sentences, info.sentences)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.speakers, info.speakers)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.tags, info.tags)) {
         return false;
      }
      if (this.createDate != info.createDate) {
         return false;
      }
      if (!Intrinsics.areEqual(this.name, info.name)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.url, info.url)) {
         return false;
      }
      if (this.isUrlShareEnabled != info.isUrlShareEnabled) {
         return false;
      }
      if (!Intrinsics.areEqual(this.shareId, info.shareId)) {
         return false;
      }
      if (this.isOwner != info.isOwner) {
         return false;
      }
      if (!Intrinsics.areEqual(this.owner, info.owner)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.shared, info.shared)) {
         return false;
      }
      return this.permission == info.permission;
   }

   @Override
   public int hashCode() {
      // Every field except permission is dereferenced below, so hashCode needs all of those fields
      // to be non-null.
      int idHash = this.id.hashCode();
      int stateHash = this.state.hashCode();
      int ownerIdHash = this.ownerId.hashCode();
      int duration = this.duration;
      int sentencesHash = this.sentences.hashCode();
      int speakersHash = this.speakers.hashCode();
      int tagsHash = this.tags.hashCode();
      // Folded as Long.hashCode does, by XOR of the high and low 32 bits.
      long createDate = this.createDate;
      int nameHash = this.name.hashCode();
      int urlHash = this.url.hashCode();
      int urlShareHash = this.isUrlShareEnabled ? 1 : 0;
      int shareIdHash = this.shareId.hashCode();
      int isOwnerHash = this.isOwner ? 1 : 0;
      int ownerHash = this.owner.hashCode();
      int sharedHash = this.shared.hashCode();
      TranscriptSharePermission permission = this.permission;
      int permissionHash;
      if (permission == null) {
         permissionHash = 0;
      } else {
         permissionHash = permission.hashCode();
      }

      // Each field's hash is folded in the same order that equals checks them: the running result
      // is multiplied by 31 before the next hash is added.
      return ((((((((((((((idHash * 31 + stateHash) * 31 + ownerIdHash) * 31 + duration) * 31 + sentencesHash) * 31 + speakersHash) * 31 + tagsHash) * 31 + ((int)(createDate ^ createDate >>> 32))) * 31 + nameHash) * 31 + urlHash) * 31 + urlShareHash) * 31 + shareIdHash) * 31 + isOwnerHash) * 31 + ownerHash) * 31 + sharedHash) * 31 + permissionHash;
   }

   public final String getName() {
      return this.name;
   }

   public final TranscriptOwner getOwner() {
      return this.owner;
   }

   public final String getOwnerId() {
      return this.ownerId;
   }

   public final TranscriptSharePermission getPermission() {
      return this.permission;
   }

   public final List<TranscriptSentence> getSentences() {
      return this.sentences;
   }

   public final Map<Integer, String> getSpeakers() {
      return this.speakers;
   }

   public final TranscriptState getState() {
      return this.state;
   }

   public final List<String> getTags() {
      return this.tags;
   }

   public final String getUrl() {
      return this.url;
   }

   public final boolean isOwner() {
      return this.isOwner;
   }

   /**
    * The only mutator. name takes part in equals and hashCode, so renaming an instance that sits
    * in a HashSet or serves as a map key leaves it in the wrong bucket.
    */
   public final void setName(String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      // Prints every field, calling toString on nested lists, the speakers map, owner and the
      // share entries.
      StringBuilder builder = new StringBuilder("TranscriptInfo(id=");
      builder.append(this.id);
      builder.append(", state=");
      builder.append(this.state);
      builder.append(", ownerId=");
      builder.append(this.ownerId);
      builder.append(", duration=");
      builder.append(this.duration);
      builder.append(", sentences=");
      builder.append(this.sentences);
      builder.append(", speakers=");
      builder.append(this.speakers);
      builder.append(", tags=");
      builder.append(this.tags);
      builder.append(", createDate=");
      builder.append(this.createDate);
      builder.append(", name=");
      builder.append(this.name);
      builder.append(", url=");
      builder.append(this.url);
      builder.append(", isUrlShareEnabled=");
      builder.append(this.isUrlShareEnabled);
      builder.append(", shareId=");
      builder.append(this.shareId);
      builder.append(", isOwner=");
      builder.append(this.isOwner);
      builder.append(", owner=");
      builder.append(this.owner);
      builder.append(", shared=");
      builder.append(this.shared);
      builder.append(", permission=");
      builder.append(this.permission);
      builder.append(')');
      return builder.toString();
   }
}
