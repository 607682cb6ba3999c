package app.recording.listener;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.p_2;
import androidx.lifecycle.x_2;

import ba.s_2;

import java.util.List;

import p1.l0_2;

/**
 * Holds the transcript rows. The recording observer writes mutableItems, and items exposes the
 * same object typed as read-only LiveData.
 */
public final class TranscriptViewModel2 extends x_2 {
    public final p_2<List<TranscriptItem>> mutableItems = new p_2<>();


    public final LiveData<List<TranscriptItem>> items = mutableItems;

    /**
     * A row is a Placeholder, a Sentence or a SystemMessage.
     */
    public static abstract class TranscriptItem {


        public TranscriptItem() {
        }


    /**
     * The marker argument is ignored.
     */
    public TranscriptItem(t9.d_2 marker) {}

        public static final class Placeholder extends TranscriptItem {
            /**
             * Shared single instance. With no equals override, rows compare by identity, so it
             * equals only itself.
             */
            public static final Placeholder EMPTY = new Placeholder();
        }

        public static final class Sentence extends TranscriptItem {
            public final String timeString;

            public final String content;

            public Sentence(String str, String str2) {
                l0_2.h(str2, "content");
                this.timeString = str;
                this.content = str2;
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
                // Sentences are equal when both time and content match.
                return !l0_2.c(this.timeString, sentence.timeString) ? false : l0_2.c(this.content, sentence.content);
            }

            @Override // java.lang.Object
            public int hashCode() {
                // The hash is content hash plus 31 times the time hash, so equal sentences hash
                // alike.
                return this.content.hashCode() + (this.timeString.hashCode() * 31);
            }

            @Override
            public String toString() {
                StringBuilder builder = android.support.v4.media.b_2.a("Sentence(timeString=");
                builder.append(this.timeString);
                builder.append(", content=");
                return s_2.a(builder, this.content, ')');
            }
        }

        public static final class SystemMessage extends TranscriptItem {
            public final String message;

            public SystemMessage(String str) {
                l0_2.h(str, "message");
                this.message = str;
            }

            @Override // java.lang.Object
            public boolean equals(java.lang.Object other) {
                if (this == other) {
                    return true;
                }
                // System messages are equal exactly when their texts are equal.
                return other instanceof SystemMessage ? l0_2.c(this.message, ((SystemMessage) other).message) : false;
            }

            @Override // java.lang.Object
            public int hashCode() {
                return this.message.hashCode();
            }

            @Override
            public String toString() {
                StringBuilder builder = android.support.v4.media.b_2.a("SystemMessage(message=");
                return s_2.a(builder, this.message, ')');
            }
        }
    }
}
