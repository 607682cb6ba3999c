/*
 * Reshapes MainActivity's surroundings each time navigation reaches a new destination. It locks or
 * unlocks the drawer, logs a page view for the recording dialog and three list pages, and sets the
 * bar colors, orientation and action bar visibility. It then hides the keyboard and updates the
 * record background, recording panel and scroll button. All of this state lives in the activity;
 * the listener keeps only the activity reference.
 */
package app.handlers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import org.json.JSONObject;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;

import androidx.core.content.ContextCompat;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

public final class NavDestinationListener
        implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;

    @Override
    public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle bundle) {
        MainActivity activity = this.activity;
        Log.d("Navigation", "onDestinationChanged " + destination);
        Log.d("Navigation", "onDestinationChanged " + bundle);
        // Top-level destinations come from the activity's AppBarConfiguration. Only those
        // destinations let the drawer open; every other destination keeps it locked closed.
        boolean contains = activity.getAppBarConfiguration().getTopLevelDestinations().contains(destination.getId());
        // Starts true and is cleared below for any page other than the all and trash lists.
        boolean isListPage = true;
        if (contains) {
            activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (!contains) {
            activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        int destinationId = destination.getId();
        AmplitudeClient logger;
        String eventType;
        JSONObject properties;
        // The recording dialog and the three list pages each log one page view, and every other
        // destination logs nothing. For example, nav_list_legacy logs TRANSCRIPT_LIST_LEGACY.
        if (destinationId != R.id.nav_dialog_recording) {
            switch (destinationId) {
                case R.id.nav_list_all: {
                    TrackingEvent.PageView pageView = new TrackingEvent.PageView(TrackingEvent.Page.TRANSCRIPT_LIST_ALL,
                            null);
                    logger = Amplitude.getInstance();
                    eventType = pageView.getEventType();
                    properties = pageView.getEventProperties();
                    logger.logEvent(eventType, properties);
                    break;
                }
                case R.id.nav_list_legacy: {
                    TrackingEvent.PageView pageView = new TrackingEvent.PageView(TrackingEvent.Page.TRANSCRIPT_LIST_LEGACY,
                            null);
                    logger = Amplitude.getInstance();
                    eventType = pageView.getEventType();
                    properties = pageView.getEventProperties();
                    logger.logEvent(eventType, properties);
                    break;
                }
                case R.id.nav_list_trash: {
                    TrackingEvent.PageView pageView = new TrackingEvent.PageView(TrackingEvent.Page.TRANSCRIPT_LIST_TRASH,
                            null);
                    logger = Amplitude.getInstance();
                    eventType = pageView.getEventType();
                    properties = pageView.getEventProperties();
                    logger.logEvent(eventType, properties);
                    break;
                }
                default:
                    break;
            }
        } else {
            TrackingEvent.PageView pageView = new TrackingEvent.PageView(TrackingEvent.Page.RECORDING, null);
            logger = Amplitude.getInstance();
            eventType = pageView.getEventType();
            properties = pageView.getEventProperties();
            logger.logEvent(eventType, properties);
        }
        // The export page gets black_40 and every other page gets white. The same resolved color
        // goes to both the status bar and the app bar, so the two always match.
        int colorRes = destination.getId() == R.id.nav_export ? R.color.black_40 : R.color.white;
        int color = ContextCompat.getColor(activity, colorRes);
        activity.getWindow().setStatusBarColor(color);
        activity.getAppBar().setBackgroundColor(color);
        // The caption dialog follows the sensor; every other page is locked to portrait.
        if (destination.getId() == R.id.nav_dialog_caption) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            activity.setSupportActionBarVisible(false);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.setSupportActionBarVisible(true);
        }
        // Hiding the keyboard on every change keeps it from staying open over the next page.
        activity.hideKeyboard();
        // True only on nav_list_all; the trash and legacy lists pass false.
        activity.updateRecordBackground(destination.getId() == R.id.nav_list_all);
        // The panel state is reapplied only on destinations in recordingHiddenDestinations.
        if (activity.getRecordingHiddenDestinations().contains(destination.getId())) {
            activity.setRecordingPanelState(activity.recordingPanelVisible);
        }
        int currentId = destination.getId();
        // For example, nav_list_legacy is neither id, so isListPage becomes false even though it
        // shows a list.
        if (currentId != R.id.nav_list_all && currentId != R.id.nav_list_trash) {
            isListPage = false;
        }
        activity.isListPage = isListPage;
        // Order matters here: non-list pages hide the scroll button first, and the next check can
        // show it again. A destination that is not a list page but is in scrollHiddenDestinations
        // ends with the button shown.
        if (!isListPage) {
            activity.hideScrollFabForDestination();
        }
        if (activity.getScrollHiddenDestinations().contains(destination.getId())) {
            activity.showScrollFab();
        }
    }

    public NavDestinationListener(MainActivity activity) {
        this.activity = activity;
    }
}
