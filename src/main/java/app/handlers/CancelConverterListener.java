/*
 * A dialog cancel listener that calls cancel(false) on its AudioCompressTask when the dialog is
 * cancelled. Both kind branches make the same call, so the kind value never changes the result.
 */
package app.handlers;

import android.content.DialogInterface;

import app.ui.AudioCompressTask;

public final class CancelConverterListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final AudioCompressTask converter;
    
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                this.converter.cancel(false);
                break;
            default:
                this.converter.cancel(false);
                break;
        }
    }
    
    public CancelConverterListener(AudioCompressTask audioCompressTask, int kind) {
        this.kind = kind;
        this.converter = audioCompressTask;
    }
}
