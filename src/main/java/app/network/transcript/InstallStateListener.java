/*
 * Play Core install listener that routes state changes back to its AppUpdateManager, which shows
 * the restart dialog once a download completes.
 */
package app.network.transcript;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

public final class InstallStateListener implements InstallStateUpdatedListener {

    public final AppUpdateManager manager;

    @Override
    public final void onStateUpdate(InstallState state) {
        // DOWNLOADED shows the update dialog and DOWNLOADING only queries the state. Every other
        // status is ignored.
        int status = state.installStatus();
        switch(status) {
            case InstallStatus.DOWNLOADING:
                // Both byte counts are read and discarded, so progress has no effect.
                state.bytesDownloaded();
                state.totalBytesToDownload();
                break;
            case InstallStatus.DOWNLOADED:
                // showUpdateDialog unregisters this listener, so it stops receiving updates after
                // the first DOWNLOADED.
                manager.showUpdateDialog();
        }
    }

    public InstallStateListener(AppUpdateManager manager) {
        super();
        this.manager = manager;
    }
}
