/*
 * A click listener for two MainActivity controls. Kind 0 opens nav_user_page through the
 * activity's NavController, and any other kind, such as 1, calls startRecordingIfHasPermission.
 */
package app.handlers;

import android.view.View;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;

public final class MainClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.getNavController().navigate(R.id.nav_user_page, null, null);
                break;
            default:
                this.activity.startRecordingIfHasPermission();
                break;
        }
    }

    public MainClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
