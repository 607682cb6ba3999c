/*
 * Dialog button listeners whose int type picks the action; the two shared instances cover both
 * types.
 */
package app.handlers;

import android.content.DialogInterface;

import tw.welvivel.Yating.Transcriber.manager.RecordingManager;

/**
 * Shared dialog listeners. Type 0 stops the current recording; every other type only dismisses the
 * dialog.
 */
public final class StopOrDismissClickListener implements DialogInterface.OnClickListener {

    /**
     * One instance of each type is shared, since a listener holds no state besides its type.
     */
    public static final StopOrDismissClickListener RECORDING_STOP = new StopOrDismissClickListener(0);
    public static final StopOrDismissClickListener DISMISS_ON_CLICK = new StopOrDismissClickListener(1);

    public final int type;

    public StopOrDismissClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                // Type 0 stops the recording and makes no dismiss call of its own.
                RecordingManager.INSTANCE.stop();
                break;
            default:
                dialogInterface.dismiss();
                break;
        }
    }
}
