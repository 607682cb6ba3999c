/*
 * Holds the caption list shown in the caption dialog as LiveData, with two kinds of display item.
 * Writers set mutableSentences, and readers observe the same object through the read-only
 * sentences. Item has two value types: Sentence pairs a formatted time with text, and
 * SystemMessage holds a single message. Both derive equals, hashCode and toString from their
 * fields, so identical entries compare equal.
 */
package transcriber.ui.handlers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

public final class CaptionViewModel extends ViewModel {
   public final MutableLiveData<List<Item>> mutableSentences = new MutableLiveData<>();
   /**
    * This is the same instance as mutableSentences under a read-only type, so every setValue on it
    * reaches observers of this field.
    */
   public final LiveData<List<Item>> sentences = this.mutableSentences;

   /**
    * Item is only extended by the two nested classes below, through the marker constructor.
    */
   public static abstract class Item {

      public static final class Sentence extends Item {
         public final String timeString;
         public final String content;

         public Sentence(String timeString, String content) {
            // Passing null selects the marker constructor, which simply delegates to the no-arg
            // one.
            super(null);
            // content is checked for null here; timeString is stored without a check.
            Intrinsics.checkNotNullParameter(content, "content");
            this.timeString = timeString;
            this.content = content;
         }

         @Override
         public boolean equals(Object obj) {
            if (this == obj) {
               return true;
            }
            if (!(obj instanceof Sentence)) {
               return false;
            }
            Sentence sentence = (Sentence) obj;
            // areEqual tolerates nulls, so the fields are compared by value; both time and content
            // must match.
            if (!Intrinsics.areEqual(this.timeString, sentence.timeString)) {
               return false;
            }
            return Intrinsics.areEqual(this.content, sentence.content);
         }

         @Override
         public int hashCode() {
            // Combines the field hashes as 31 × timeString hash + content hash, so Sentences that
            // are equal by equals also hash alike.
            return this.content.hashCode() + (this.timeString.hashCode() * 31);
         }

         @Override
         public String toString() {
            StringBuilder builder = new StringBuilder("Sentence(timeString=");
            builder.append(this.timeString);
            builder.append(", content=");
            builder.append(this.content);
            builder.append(')');
            return builder.toString();
         }
      }

      public static final class SystemMessage extends Item {
         public final String message;

         public SystemMessage(String message) {
            super(null);
            Intrinsics.checkNotNullParameter(message, "message");
            this.message = message;
         }

         @Override
         public boolean equals(Object obj) {
            if (this == obj) {
               return true;
            }
            if (!(obj instanceof SystemMessage)) {
               return false;
            }
            // Equality rests on the message text alone.
            return Intrinsics.areEqual(this.message, ((SystemMessage) obj).message);
         }

         @Override
         public int hashCode() {
            return this.message.hashCode();
         }

         @Override
         public String toString() {
            StringBuilder builder = new StringBuilder("SystemMessage(message=");
            builder.append(this.message);
            builder.append(')');
            return builder.toString();
         }
      }

      public Item() {
      }

      public Item(DefaultConstructorMarker marker) {
         this();
      }
   }
}
