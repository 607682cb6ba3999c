/*
 * Gson-mapped sentence of a transcript. It holds its text, start and end times, a speaker id, an
 * optional user-given speaker name, a recognition confidence and a word-level timestamp list. It
 * formats its timing two ways through Utils: a short start-time label made after dividing by 1000,
 * and an SRT-style range that joins both ends with an arrow. Content, speaker id and speaker name
 * can be changed in place. All three take part in equals and hashCode, so edits change how the
 * sentence compares and hashes.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.utils.Utils;

public final class TranscriptSentence {
   /**
    * Read from asr_confidence. It has no getter and is used only by equals, hashCode and toString.
    */
   @SerializedName("asr_confidence")
   private double confidence;
   @SerializedName("content")
   private String content;
   @SerializedName("endTime")
   private int endTime;
   @SerializedName("speaker_id")
   private int speakerId;
   /**
    * May be null: equals compares it null-safely and hashCode maps null to 0.
    */
   @SerializedName("speaker_user_label")
   private String speakerNameByUser;
   @SerializedName("startTime")
   private int startTime;
   @SerializedName("asr_word_time_stamp")
   private List<TranscriptWord> words;

   public final String getContent() {
      return this.content;
   }

   public final int getEndTime() {
      return this.endTime;
   }

   public final int getSpeakerId() {
      return this.speakerId;
   }

   public final String getSpeakerNameByUser() {
      return this.speakerNameByUser;
   }

   public final int getStartTime() {
      return this.startTime;
   }

   public final String getStartTimeText() {
      // Integer division drops the remainder, so a startTime of 61999 gives 61, and the label
      // never rounds up.
      return Utils.INSTANCE.formatDuration(this.startTime / 1000, false);
   }

   /**
    * Both ends go through formatSrtTime without scaling and are joined by " --> ", the separator
    * that SRT subtitle timing lines use.
    */
   public final String getTimeRange() {
      StringBuilder builder = new StringBuilder();
      builder.append(Utils.INSTANCE.formatSrtTime(this.startTime));
      builder.append(" --> ");
      builder.append(Utils.INSTANCE.formatSrtTime(this.endTime));
      return builder.toString();
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof TranscriptSentence)) {
         return false;
      }
      TranscriptSentence sentence = (TranscriptSentence) o;
      if (!Intrinsics.areEqual(this.content, sentence.content)) {
         return false;
      }
      if (this.startTime != sentence.startTime) {
         return false;
      }
      if (this.endTime != sentence.endTime) {
         return false;
      }
      if (this.speakerId != sentence.speakerId) {
         return false;
      }
      if (!Intrinsics.areEqual(this.speakerNameByUser, sentence.speakerNameByUser)) {
         return false;
      }
      // Boxed Double equality, so NaN matches NaN but 0.0 and -0.0 do not.
      if (!Intrinsics.areEqual((Object) this.confidence, sentence.confidence)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.words, sentence.words)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      // content, startTime, endTime and speakerId are folded first with factor 31. content must be
      // non-null here.
      int result = (((this.content.hashCode() * 31 + this.startTime) * 31 + this.endTime) * 31 + this.speakerId) * 31;
      String speakerNameByUser = this.speakerNameByUser;
      int speakerNameHash;
      // A null name contributes 0, in step with areEqual treating two null names as equal.
      if (speakerNameByUser == null) {
         speakerNameHash = 0;
      } else {
         speakerNameHash = speakerNameByUser.hashCode();
      }

      result = (result + speakerNameHash) * 31;
      long confidenceBits = Double.doubleToLongBits(this.confidence);
      int confidenceHash = (int) (confidenceBits ^ confidenceBits >>> 32);
      // words must be non-null here, unlike speakerNameByUser.
      return (result + confidenceHash) * 31 + this.words.hashCode();
   }

   public final void setContent(String content) {
      this.content = content;
   }

   public final void setSpeakerId(int speakerId) {
      this.speakerId = speakerId;
   }

   /**
    * Passing null is allowed, since both equals and hashCode handle a null speaker name.
    */
   public final void setSpeakerNameByUser(String speakerNameByUser) {
      this.speakerNameByUser = speakerNameByUser;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("TranscriptSentence(content=");
      builder.append(this.content);
      builder.append(", startTime=");
      builder.append(this.startTime);
      builder.append(", endTime=");
      builder.append(this.endTime);
      builder.append(", speakerId=");
      builder.append(this.speakerId);
      builder.append(", speakerNameByUser=");
      builder.append(this.speakerNameByUser);
      builder.append(", confidence=");
      builder.append(this.confidence);
      builder.append(", words=");
      builder.append(this.words);
      builder.append(')');
      return builder.toString();
   }
}
