/*
 * Models the displayable state of a transcript as a closed family of nested subclasses, each of
 * which turns itself into a Description holding localized text and a color. Every concrete state
 * implements getDescription by calling the shared buildDescription helper with its own string and
 * color resource. Only Recognizing also passes a format argument, its progress. The stateless
 * states expose a ready-made INSTANCE. Recognizing, SpeakerDistinguishing and Summarizing carry a
 * progress value, so they are built per update and compare by that value. Processing is an
 * abstract middle type, so one instanceof Processing check matches all six of its stages.
 */
package tw.welvivel.Yating.Transcriber.models;

import android.app.Application;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import tw.welvivel.Yating.Transcriber.App;
import tw.welvivel.Yating.Transcriber.R;

/**
 * The base holds no fields and both constructors do nothing. Subclasses pass null only to pick the
 * marker-taking constructor, and every description is rebuilt from resources when it is asked for.
 */
public abstract class TranscriptComprehensiveState {

   public TranscriptComprehensiveState(DefaultConstructorMarker marker) {
   }

   public TranscriptComprehensiveState() {
   }

   /**
    * Looks up the string resource, formatted with args, and the color resource, and returns a new
    * Description on each call; nothing is cached. The color is the resolved color int from
    * ContextCompat, not the resource id, so Description.getColor can be used directly as a color
    * value.
    */
   public final Description buildDescription(int stringRes, int colorRes, Object... args) {
      // Text and color are resolved against the application context.
      Application application = App.getInstance();
      // args is copied into a fresh array before formatting. Every state except Recognizing calls
      // with no extra arguments, so the array is usually empty.
      String string = application.getString(stringRes, Arrays.copyOf(args, args.length));
      int color = ContextCompat.getColor(application, colorRes);
      return new Description(string, color);
   }

   /**
    * Each subclass maps to one string and one color resource. Several states share a color:
    * black_75 serves Canceled, Pending, Connecting, Finished and Initializing; red serves Deleted
    * and Recording; black_80 serves Failed and Unknown; green_75 serves SpeakerDistinguishing and
    * Summarizing. Color alone therefore does not identify a state.
    */
   public abstract Description getDescription();

   public static final class Canceled extends TranscriptComprehensiveState {
      /**
       * Shared singleton. Canceled does not override equals, so equality is identity, and a
       * separately constructed Canceled is not equal to INSTANCE. The same holds for every other
       * singleton state here.
       */
      public static final TranscriptComprehensiveState.Canceled INSTANCE;

      static {
         TranscriptComprehensiveState.Canceled instance = new TranscriptComprehensiveState.Canceled();
         INSTANCE = instance;
      }

      public Canceled() {
         super(null);
      }

      @Override
      public Description getDescription() {
         return this.buildDescription(R.string.transcript_state_canceled, R.color.black_75);
      }
   }

   public static final class Completed extends TranscriptComprehensiveState {
      public static final TranscriptComprehensiveState.Completed INSTANCE;

      static {
         TranscriptComprehensiveState.Completed instance = new TranscriptComprehensiveState.Completed();
         INSTANCE = instance;
      }

      public Completed() {
         super(null);
      }

      @Override
      public Description getDescription() {
         return this.buildDescription(R.string.transcript_state_completed, R.color.black_25);
      }
   }

   /**
    * Immutable pair of display text and resolved color int with value equality. Two descriptions
    * are equal when both the text and the color match.
    */
   public static final class Description {
      private final int color;
      private final String text;

      public Description(String text, int color) {
         this.text = text;
         this.color = color;
      }

      public final int getColor() {
         return this.color;
      }

      public final String getText() {
         return this.text;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) {
            return true;
         }
         if (!(o instanceof Description)) {
            return false;
         }
         Description description = (Description) o;
         // areEqual is null-safe, so two descriptions with null text count as equal on that field.
         if (!Intrinsics.areEqual(this.text, description.text)) {
            return false;
         }
         return this.color == description.color;
      }

      @Override
      public int hashCode() {
         // Folds text then color with factor 31. For example, a text hashing to 2 with color 5
         // gives 2*31+5 = 67. text must be non-null here.
         return this.text.hashCode() * 31 + this.color;
      }

      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder("Description(text=");
         builder.append(this.text);
         builder.append(", color=");
         builder.append(this.color);
         builder.append(')');
         return builder.toString();
      }
   }

   public static final class Deleted extends TranscriptComprehensiveState {
      public static final TranscriptComprehensiveState.Deleted INSTANCE;

      static {
         TranscriptComprehensiveState.Deleted instance = new TranscriptComprehensiveState.Deleted();
         INSTANCE = instance;
      }

      public Deleted() {
         super(null);
      }

      @Override
      public Description getDescription() {
         return this.buildDescription(R.string.transcript_state_deleted, R.color.red);
      }
   }

   public static final class Failed extends TranscriptComprehensiveState {
      public static final TranscriptComprehensiveState.Failed INSTANCE;

      static {
         TranscriptComprehensiveState.Failed instance = new TranscriptComprehensiveState.Failed();
         INSTANCE = instance;
      }

      public Failed() {
         super(null);
      }

      @Override
      public Description getDescription() {
         return this.buildDescription(R.string.transcript_state_failed, R.color.black_80);
      }
   }

   public static final class Pending extends TranscriptComprehensiveState {
      public static final TranscriptComprehensiveState.Pending INSTANCE;

      static {
         TranscriptComprehensiveState.Pending instance = new TranscriptComprehensiveState.Pending();
         INSTANCE = instance;
      }

      public Pending() {
         super(null);
      }

      @Override
      public Description getDescription() {
         return this.buildDescription(R.string.transcript_state_pending, R.color.black_75);
      }
   }

   /**
    * Declares no getDescription of its own and holds no progress. Only Recognizing,
    * SpeakerDistinguishing and Summarizing add a progress field.
    */
   public abstract static class Processing extends TranscriptComprehensiveState {

      public Processing() {
         super(null);
      }

      public Processing(DefaultConstructorMarker marker) {
         this();
      }

      public static final class Connecting extends TranscriptComprehensiveState.Processing {
         public static final TranscriptComprehensiveState.Processing.Connecting INSTANCE;

         static {
            TranscriptComprehensiveState.Processing.Connecting instance = new TranscriptComprehensiveState.Processing.Connecting();
            INSTANCE = instance;
         }

         public Connecting() {
            super(null);
         }

         @Override
         public Description getDescription() {
            return this.buildDescription(R.string.transcript_state_processing_connecting, R.color.blue_75);
         }
      }

      public static final class Finished extends TranscriptComprehensiveState.Processing {
         public static final TranscriptComprehensiveState.Processing.Finished INSTANCE;

         static {
            TranscriptComprehensiveState.Processing.Finished instance = new TranscriptComprehensiveState.Processing.Finished();
            INSTANCE = instance;
         }

         public Finished() {
            super(null);
         }

         @Override
         public Description getDescription() {
            return this.buildDescription(R.string.transcript_state_processing_finished, R.color.black_75);
         }
      }

      public static final class Initializing extends TranscriptComprehensiveState.Processing {
         public static final TranscriptComprehensiveState.Processing.Initializing INSTANCE;

         static {
            TranscriptComprehensiveState.Processing.Initializing instance = new TranscriptComprehensiveState.Processing.Initializing();
            INSTANCE = instance;
         }

         public Initializing() {
            super(null);
         }

         @Override
         public Description getDescription() {
            return this.buildDescription(R.string.transcript_state_processing_initializing, R.color.black_75);
         }
      }

      public static final class Recognizing extends TranscriptComprehensiveState.Processing {
         /**
          * Stored as given, with no range check.
          */
         private final double progress;

         public Recognizing(double progress) {
            super(null);
            this.progress = progress;
         }

         @Override
         public Description getDescription() {
            // The cast truncates toward zero, so 42.9 becomes 42 and -0.5 becomes 0. That int is
            // the single format argument passed to the recognizing string.
            return this.buildDescription(R.string.transcript_state_processing_recognizing, R.color.main_orange, (int)this.progress);
         }

         @Override
         public boolean equals(Object o) {
            if (this == o) {
               return true;
            }
            if (!(o instanceof TranscriptComprehensiveState.Processing.Recognizing)) {
               return false;
            }
            TranscriptComprehensiveState.Processing.Recognizing recognizing = (TranscriptComprehensiveState.Processing.Recognizing) o;
            // Boxing both values makes this a Double.equals comparison of bit patterns: NaN equals
            // NaN, but 0.0 and -0.0 differ. This agrees with hashCode below.
            if (!Intrinsics.areEqual((Object) this.progress, recognizing.progress)) {
               return false;
            }
            return true;
         }

         @Override
         public int hashCode() {
            // Same formula as Double.hashCode: the high and low 32 bits of the IEEE bits are
            // XORed. For example, 0.0 has all-zero bits and hashes to 0.
            long progressBits = Double.doubleToLongBits(this.progress);
            return (int) (progressBits ^ progressBits >>> 32);
         }

         @Override
         public String toString() {
            StringBuilder builder = new StringBuilder("Recognizing(progress=");
            builder.append(this.progress);
            builder.append(')');
            return builder.toString();
         }
      }

      public static final class SpeakerDistinguishing extends TranscriptComprehensiveState.Processing {
         /**
          * Used by equals, hashCode and toString only, because getDescription ignores it. Two
          * instances with different progress are unequal yet produce equal Descriptions.
          */
         private final double progress;

         public SpeakerDistinguishing(double progress) {
            super(null);
            this.progress = progress;
         }

         @Override
         public Description getDescription() {
            return this.buildDescription(R.string.transcript_state_processing_speaker_distinguishing, R.color.green_75);
         }

         @Override
         public boolean equals(Object o) {
            if (this == o) {
               return true;
            }
            if (!(o instanceof TranscriptComprehensiveState.Processing.SpeakerDistinguishing)) {
               return false;
            }
            TranscriptComprehensiveState.Processing.SpeakerDistinguishing distinguishing = (TranscriptComprehensiveState.Processing.SpeakerDistinguishing) o;
            if (!Intrinsics.areEqual((Object) this.progress, distinguishing.progress)) {
               return false;
            }
            return true;
         }

         @Override
         public int hashCode() {
            long progressBits = Double.doubleToLongBits(this.progress);
            return (int) (progressBits ^ progressBits >>> 32);
         }

         @Override
         public String toString() {
            StringBuilder builder = new StringBuilder("SpeakerDistinguishing(progress=");
            builder.append(this.progress);
            builder.append(')');
            return builder.toString();
         }
      }

      public static final class Summarizing extends TranscriptComprehensiveState.Processing {
         /**
          * As in SpeakerDistinguishing, this value affects equality but not the description text.
          */
         private final double progress;

         public Summarizing(double progress) {
            super(null);
            this.progress = progress;
         }

         @Override
         public Description getDescription() {
            return this.buildDescription(R.string.transcript_state_processing_summarizing, R.color.green_75);
         }

         @Override
         public boolean equals(Object o) {
            if (this == o) {
               return true;
            }
            if (!(o instanceof TranscriptComprehensiveState.Processing.Summarizing)) {
               return false;
            }
            TranscriptComprehensiveState.Processing.Summarizing summarizing = (TranscriptComprehensiveState.Processing.Summarizing) o;
            if (!Intrinsics.areEqual((Object) this.progress, summarizing.progress)) {
               return false;
            }
            return true;
         }

         @Override
         public int hashCode() {
            long progressBits = Double.doubleToLongBits(this.progress);
            return (int) (progressBits ^ progressBits >>> 32);
         }

         @Override
         public String toString() {
            StringBuilder builder = new StringBuilder("Summarizing(progress=");
            builder.append(this.progress);
            builder.append(')');
            return builder.toString();
         }
      }
   }

   public static final class Recording extends TranscriptComprehensiveState {
      public static final TranscriptComprehensiveState.Recording INSTANCE;

      static {
         TranscriptComprehensiveState.Recording instance = new TranscriptComprehensiveState.Recording();
         INSTANCE = instance;
      }

      public Recording() {
         super(null);
      }

      @Override
      public Description getDescription() {
         return this.buildDescription(R.string.transcript_state_recording, R.color.red);
      }
   }

   public static final class Unknown extends TranscriptComprehensiveState {
      public static final TranscriptComprehensiveState.Unknown INSTANCE;

      static {
         TranscriptComprehensiveState.Unknown instance = new TranscriptComprehensiveState.Unknown();
         INSTANCE = instance;
      }

      public Unknown() {
         super(null);
      }

      @Override
      public Description getDescription() {
         return this.buildDescription(R.string.transcript_state_unknown, R.color.black_80);
      }
   }
}
