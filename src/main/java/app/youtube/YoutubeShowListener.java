/*
 * Shared dialog show listener that only writes a debug log line when the dialog appears.
 */
package app.youtube;

import android.content.DialogInterface;
import android.util.Log;

public final class YoutubeShowListener implements DialogInterface.OnShowListener {
    public static final YoutubeShowListener instance = new YoutubeShowListener();

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Log.d("YoutubeDialogFragment", "OnShow");
    }
}
