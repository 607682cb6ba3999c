package dialog;

import android.app.Activity;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * A spinner dialog that the user cannot dismiss; the caller shows it and dismisses it when its
 * request has finished.
 */
public final class LoadingDialog {
    public final AlertDialog dialog;

    /**
     * mask is the default-arguments mask of the Kotlin constructor: every option keeps its default.
     */
    public LoadingDialog(Activity activity, int mask) {
        ProgressBar progressBar = new ProgressBar(activity);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        this.dialog = new AlertDialog.Builder(activity).setView(progressBar).setCancelable(false).create();
    }
}
