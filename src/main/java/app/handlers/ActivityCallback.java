/*
 * Adapts lifecycle Observer updates and drawer menu clicks to a MainActivity. The kind fixed at
 * construction decides how onChanged casts and applies its value: kind 1 sets the drawer-header
 * avatar, kind 2 drives the recording panel from a RecordingManager.State, kind 3 sets the panel's
 * elapsed time, and every other kind sets the panel title. State updates share the activity's
 * pendingSaveAlert flag. Ordinal 2 raises it and a later ordinal 5 consumes it to show a
 * save-or-delete alert, so those two states must arrive in that order. Menu selection is passed
 * straight to the activity.
 */
package app.handlers;

import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;

import androidx.lifecycle.Observer;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.navigation.NavigationView;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.manager.RecordingManager;
import tw.welvivel.Yating.Transcriber.types.Alert;
import tw.welvivel.Yating.Transcriber.types.AlertButton;
import tw.welvivel.Yating.Transcriber.widget.RecordingControlPanel;

public final class ActivityCallback implements NavigationView.OnNavigationItemSelectedListener, Observer {

    public final int kind;
    public final MainActivity activity;

    public ActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object observed) {
        // The cast in each branch throws ClassCastException if the observed value's type doesn't
        // match the kind, while a null value passes the cast.
        switch (kind) {
            case 1: {
                Bitmap bitmap = (Bitmap) observed;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (bitmap != null) {
                    ((ShapeableImageView) activity.getNavHeader().findViewById(R.id.main_drawer_avatar_img)).setImageBitmap(bitmap);
                }
                // A null bitmap falls back to the bundled default drawable; the two checks exclude
                // each other, so exactly one image call runs.
                if (bitmap == null) {
                    ((ShapeableImageView) activity.getNavHeader().findViewById(R.id.main_drawer_avatar_img)).setImageResource(R.drawable.yating);
                    return;
                }
                return;
            }
            case 2: {
                RecordingManager.State state = (RecordingManager.State) observed;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                RecordingControlPanel panel = (RecordingControlPanel) activity.findViewById(R.id.recording_panel);
                // checkNotNullExpressionValue throws on a null state, so the panel is never given
                // null.
                Intrinsics.checkNotNullExpressionValue(state, "it");
                panel.setState(state);
                int ordinal = state.ordinal();
                // Ordinals other than 0, 2, 4 and 5 only update the panel through setState above.
                if (ordinal != 0) {
                    if (ordinal == 2) {
                        // The flag stays set until an ordinal-5 update reads it.
                        activity.pendingSaveAlert = true;
                        return;
                    } else if (ordinal == 4) {
                        ((RecordingControlPanel) activity.findViewById(R.id.recording_panel)).setStopButtonEnable(false);
                        return;
                    } else {
                        if (ordinal != 5) {
                            return;
                        }
                        // The panel state is restored from the activity's recordingPanelVisible
                        // field before the panel itself is hidden.
                        activity.setRecordingPanelState(activity.recordingPanelVisible);
                        ((RecordingControlPanel) activity.findViewById(R.id.recording_panel)).setVisibility(View.GONE);
                        if (activity.pendingSaveAlert) {
                            // Clearing the flag before showing the alert means a repeated
                            // ordinal-5 update shows no second alert.
                            activity.pendingSaveAlert = false;
                            Alert alert = Alert.Recording.Save.INSTANCE;
                            // Save is handled by a DialogClickListener bound to the activity;
                            // delete uses the shared skipSaveListener.
                            alert.withPositiveButton(new AlertButton(R.string.save, new DialogClickListener(activity)));
                            alert.withNegativeButton(new AlertButton(R.string.delete, RecordingDialogClickListener.skipSaveListener));
                            alerts.AlertPresenter.Companion.show(activity, activity, alert);
                            return;
                        }
                        return;
                    }
                } else {
                    // Ordinal 0 re-enables the stop button that ordinal 4 disabled and makes the
                    // panel visible again.
                    activity.updateRecordBackground(false);
                    ((RecordingControlPanel) activity.findViewById(R.id.recording_panel)).setStopButtonEnable(true);
                    ((RecordingControlPanel) activity.findViewById(R.id.recording_panel)).setVisibility(View.VISIBLE);
                    return;
                }
            }
            case 3: {
                Integer elapsed = (Integer) observed;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                RecordingControlPanel panel2 = (RecordingControlPanel) activity.findViewById(R.id.recording_panel);
                Intrinsics.checkNotNullExpressionValue(elapsed, "it");
                panel2.setTime(elapsed.intValue());
                return;
            }
            // Reached by any kind other than 1, 2 or 3, including 0.
            default: {
                String title = (String) observed;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                RecordingControlPanel panel3 = (RecordingControlPanel) activity.findViewById(R.id.recording_panel);
                Intrinsics.checkNotNullExpressionValue(title, "it");
                panel3.setTitle(title);
                return;
            }
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        return this.activity.onNavItemSelected(menuItem);
    }
}
