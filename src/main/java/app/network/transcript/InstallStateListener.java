package app.network.transcript;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public final class InstallStateListener implements InstallStateUpdatedListener {

    public final AppUpdateManager manager;

    @Override
    public final void onStateUpdate(InstallState update) {
        AppUpdateManager manager = this.manager;

        InstallState state = (InstallState)update;
        // Status 11 shows the update dialog and status 2 only queries the state. Every other
        // status is ignored.
        int status = state.installStatus();
        switch(status) {
            case 2:
                state.bytesDownloaded();
                state.totalBytesToDownload();
                break;
            case 11:
                manager.showUpdateDialog();
        }
    }

    public InstallStateListener(AppUpdateManager manager) {
        super();
        this.manager = manager;
    }
}
