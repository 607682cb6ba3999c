package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import app.handlers.BaseActivity;

/**
 * Set on every view but text fields (Utils.setTouchListenerRecursively): a touch outside a text
 * field hides the keyboard. The touch is not consumed.
 */
public final class ActivityTouchListener implements View.OnTouchListener {
    public final BaseActivity activity;

    public ActivityTouchListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.activity.hideKeyboard();
        return false;
    }
}
