/*
 * Handles the two buttons of the caption dialog, chosen by type. Type 0 logs a scroll-button event
 * tagged with the CAPTION page and then scrolls the fragment to the bottom. Any other type logs a
 * caption-close event and pops the navigation back stack. In both branches the analytics event
 * goes to the default Amplitude client only when its event type is non-blank. The UI action runs
 * either way.
 */
package transcriber.ui.handlers;

import android.util.Log;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.fragment.caption.CaptionDialogFragment;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Utils;

public final class CaptionButtonListener implements View.OnClickListener {
   /**
    * Value 0 selects the scroll action; every other value selects close.
    */
   public final int type;
   public final CaptionDialogFragment fragment;

   public CaptionButtonListener(CaptionDialogFragment fragment, int type) {
      this.type = type;
      this.fragment = fragment;
   }

   @Override // android.view.View.OnClickListener
   public final void onClick(View view) {
      switch (this.type) {
         case 0: {
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            TrackingEvent.Recording.OnScrollButtonClick onScrollButtonClick = new TrackingEvent.Recording.OnScrollButtonClick(TrackingEvent.Page.CAPTION);
            AmplitudeClient logger = Amplitude.getInstance();
            String eventType = onScrollButtonClick.getEventType();
            JSONObject properties = onScrollButtonClick.getEventProperties();
            long currentTimeMillis = System.currentTimeMillis();
            boolean ready = false;
            // A blank event type only logs an error and skips sending; the scroll below still
            // happens.
            if (Utils.isEmptyString(eventType)) {
               Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
            } else {
               ready = true;
            }
            if (ready) {
               // The timestamp is taken just before sending, so the event carries the click time.
               logger.logEvent(eventType, properties, null, currentTimeMillis, false);
            }
            fragment.scrollToBottom();
            return;
         }
         default: {
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            TrackingEvent.Recording.OnCaptionClose onCaptionClose = new TrackingEvent.Recording.OnCaptionClose();
            AmplitudeClient logger = Amplitude.getInstance();
            String eventType = onCaptionClose.getEventType();
            JSONObject properties = onCaptionClose.getEventProperties();
            long currentTimeMillis = System.currentTimeMillis();
            boolean ready = false;
            // The same blank-type guard as in the scroll branch: close proceeds even when logging
            // is skipped.
            if (Utils.isEmptyString(eventType)) {
               Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
            } else {
               ready = true;
            }
            if (ready) {
               logger.logEvent(eventType, properties, null, currentTimeMillis, false);
            }
            // Returns to the previous navigation destination, which closes the caption screen.
            NavHostFragment.findNavController(fragment).popBackStack();
            return;
         }
      }
   }
}
