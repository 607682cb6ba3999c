/*
 * View model that holds the list of items shown in the recording dialog. RecordingLiveDataObserver
 * writes the list into mutableItems, and readers get the same object through items. Items form a
 * small hierarchy: a placeholder singleton, a timed sentence and a system message. Sentence and
 * SystemMessage have value equality, so lists of them compare by content.
 */
package app.recording.listener;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RecordingDialogViewModel extends ViewModel {
    public final MutableLiveData<List<TranscriptItem>> mutableItems = new MutableLiveData<>();


    /**
     * The same instance as mutableItems, typed as LiveData so readers cannot set values through
     * it.
     */
    public final LiveData<List<TranscriptItem>> items = mutableItems;

    public static abstract class TranscriptItem {


        public TranscriptItem() {
        }


    public TranscriptItem(kotlin.jvm.internal.DefaultConstructorMarker marker) {}

        public static final class Placeholder extends TranscriptItem {
            /**
             * Single shared instance; Placeholder does not override equals, so it compares by
             * identity.
             */
            public static final Placeholder EMPTY = new Placeholder();
        }

        public static final class Sentence extends TranscriptItem {
            /**
             * May be null, because the constructor checks only content.
             */
            public final String timeString;

            public final String content;

            public Sentence(String timeString, String content) {
                Intrinsics.checkNotNullParameter(content, "content");
                this.timeString = timeString;
                this.content = content;
            }

            @Override // java.lang.Object
            public boolean equals(java.lang.Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof Sentence)) {
                    return false;
                }
                Sentence sentence = (Sentence) other;
                // Two sentences are equal only when both time string and content match; two null
                // times count as equal.
                return !Intrinsics.areEqual(this.timeString, sentence.timeString) ? false : Intrinsics.areEqual(this.content, sentence.content);
            }

            @Override // java.lang.Object
            public int hashCode() {
                // The hash is content hash plus 31 times the time hash, so equal sentences hash
                // alike.
                // A null time, which the constructor allows, hashes as 0.
                return this.content.hashCode() + (this.timeString == null ? 0 : this.timeString.hashCode() * 31);
            }

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder("Sentence(timeString=");
                builder.append(this.timeString);
                builder.append(", content=");
                // Gives, for example, Sentence(timeString=null, content=hi) for a sentence with no
                // time.
                return builder.append(this.content).append(')').toString();
            }
        }

        public static final class SystemMessage extends TranscriptItem {
            public final String message;

            public SystemMessage(String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                this.message = message;
            }

            @Override // java.lang.Object
            public boolean equals(java.lang.Object other) {
                if (this == other) {
                    return true;
                }
                // Equality depends on the message text alone.
                return other instanceof SystemMessage ? Intrinsics.areEqual(this.message, ((SystemMessage) other).message) : false;
            }

            @Override // java.lang.Object
            public int hashCode() {
                return this.message.hashCode();
            }

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder("SystemMessage(message=");
                return builder.append(this.message).append(')').toString();
            }
        }
    }
}
