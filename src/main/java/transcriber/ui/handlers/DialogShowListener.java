/*
 * Logs that a dialog has been shown: kind 0, the CAPTION instance, logs at info level under
 * "CaptionFragment", and any other kind, such as RECORDING, logs at debug level under
 * "RecordingDialogFragment".
 */
package transcriber.ui.handlers;

import android.content.DialogInterface;
import android.util.Log;


public final class DialogShowListener implements DialogInterface.OnShowListener {

   public static final DialogShowListener CAPTION = new DialogShowListener(0);
   public static final DialogShowListener RECORDING = new DialogShowListener(1);
   /**
    * 0 picks the caption log line; every other value picks the recording one.
    */
   public final int kind;

   public DialogShowListener(int kind) {
      this.kind = kind;
   }

   @Override // android.content.DialogInterface.OnShowListener
   public final void onShow(DialogInterface dialogInterface) {
      switch (this.kind) {
         case 0:
            Log.i("CaptionFragment", "OnShow");
            return;
         default:
            Log.d("RecordingDialogFragment", "OnShow");
            return;
      }
   }
}
