package update;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.network.transcript.AppUpdateManager;

/**
 * The update check run on every MainActivity resume. A downloaded flexible update asks for a
 * restart. Below the server's minimum version an available update is started as IMMEDIATE;
 * otherwise a FLEXIBLE one is suggested at most once a day.
 */
public final class UpdateInfoListener implements OnSuccessListener<AppUpdateInfo> {
    public final AppUpdateManager manager;

    public UpdateInfoListener(AppUpdateManager manager) {
        this.manager = manager;
    }

    /** Suggest again only after one day (in milliseconds) has passed. */
    public static boolean isNeedSuggestToCheckUpdate() {
        return System.currentTimeMillis() - AppUpdateManager.lastPromptTime > 86400000L;
    }

    @Override
    public void onSuccess(AppUpdateInfo appUpdateInfo) {
        Log.d("UpdateManager", "appUpdateInfo " + appUpdateInfo);
        AppUpdateManager manager = this.manager;
        // A flexible update downloaded earlier but not yet installed prompts for a restart on every
        // check.
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            manager.showUpdateDialog();
            return;
        }
        try {
            // Being below the minimum forces an update regardless of the one-day wait.
            if ((manager.isUpdateRequired() || isNeedSuggestToCheckUpdate())
                    && appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if ((manager.isUpdateRequired() || !appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE))
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    manager.updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, manager.activity, 0);
                    AppUpdateManager.lastPromptTime = System.currentTimeMillis();
                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    // Before starting a flexible update, register a listener for its progress.
                    manager.updateManager.registerListener(manager.installListener);
                    manager.updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, manager.activity, 0);
                    AppUpdateManager.lastPromptTime = System.currentTimeMillis();
                }
            } else if (manager.isUpdateRequired()
                    && appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // Resumes an immediate update that was already started, only while below the
                // minimum version.
                manager.updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, manager.activity, 0);
            }
        } catch (IntentSender.SendIntentException exception) {
            Log.e("UpdateManager", "startUpdateFlowForResult error " + exception);
        }
    }
}
