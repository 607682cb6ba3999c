/*
 * Reacts to LiveData changes for the caption dialog, with type choosing the role and fixing the
 * type the value is cast to. Type 0 turns a list of RecordingManager transcript items into
 * CaptionViewModel items and publishes them to the view model's mutableSentences. Type 1 watches
 * the recording state and pops the navigation back stack once it becomes STOPPED. Any other type
 * submits the list it receives to the fragment's caption adapter. A value of the wrong type fails
 * with ClassCastException at the cast.
 */
package transcriber.ui.handlers;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.fragment.caption.CaptionDialogFragment;
import tw.welvivel.Yating.Transcriber.manager.RecordingManager;
import tw.welvivel.Yating.Transcriber.utils.Utils;

public final class CaptionObserver implements Observer {
   public final int type;
   public final CaptionDialogFragment fragment;

   public CaptionObserver(CaptionDialogFragment fragment, int type) {
      this.type = type;
      this.fragment = fragment;
   }

   @Override // androidx.lifecycle.Observer
   public final void onChanged(Object value) {
      switch (this.type) {
         case 0:
            List transcriptItems = (List) value;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            CaptionViewModel captionViewModel = fragment.getViewModelLazy().getValue();
            Intrinsics.checkNotNullExpressionValue(transcriptItems, "it");
            Objects.requireNonNull(captionViewModel);
            MutableLiveData<List<CaptionViewModel.Item>> mutableSentences = captionViewModel.mutableSentences;
            // Pre-sizes the output to the input's size, or 10 when the input is not a Collection;
            // one item is produced per transcript item, in order.
            ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(transcriptItems, 10));
            for (RecordingManager.TranscriptItem transcriptItem : (Iterable<RecordingManager.TranscriptItem>) transcriptItems) {
               CaptionViewModel.Item item;
               if (transcriptItem instanceof RecordingManager.TranscriptItem.Sentence) {
                  RecordingManager.TranscriptItem.Sentence sentence = (RecordingManager.TranscriptItem.Sentence) transcriptItem;
                  // The start time is narrowed to int before formatDuration turns it into the
                  // displayed time string.
                  item = new CaptionViewModel.Item.Sentence(Utils.INSTANCE.formatDuration((int) sentence.getStartTime(), true), sentence.getContent());
               } else {
                  if (!(transcriptItem instanceof RecordingManager.TranscriptItem.SystemMessage)) {
                     // Only the Sentence and SystemMessage subtypes are mapped; any other subtype
                     // throws instead of being skipped.
                     throw new NoWhenBranchMatchedException();
                  }
                  item = new CaptionViewModel.Item.SystemMessage(((RecordingManager.TranscriptItem.SystemMessage) transcriptItem).getMessage());
               }
               items.add(item);
            }
            // Replaces the whole list in one setValue, so observers of sentences see a complete
            // snapshot each time.
            mutableSentences.setValue(items);
            return;
         case 1:
            RecordingManager.State state = (RecordingManager.State) value;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            // Only STOPPED closes the screen; RECORDING, PAUSED or any other state is ignored.
            if (state == RecordingManager.State.STOPPED) {
               NavHostFragment.findNavController(fragment).popBackStack();
               return;
            }
            return;
         default:
            List captionItems = (List) value;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            // The adapter receives the list object as delivered, with no copy or conversion.
            fragment.getCaptionAdapter().submitList(captionItems);
            return;
      }
   }
}
