package app.handlers;

import android.content.DialogInterface;

import tw.welvivel.Yating.Transcriber.manager.RecordingManager;

/**
 * Shared dialog listeners. Type 0 stops the current recording; every other type only dismisses the
 * dialog.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {

    public static final DialogClickListener2 RECORDING_STOP = new DialogClickListener2(0);
    public static final DialogClickListener2 DISMISS_ON_CLICK = new DialogClickListener2(1);

    public final int type;

    public DialogClickListener2(int i) {
        this.type = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                RecordingManager.INSTANCE.stop();
                break;
            default:
                dialogInterface.dismiss();
                break;
        }
    }
}
