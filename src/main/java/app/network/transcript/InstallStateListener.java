package app.network.transcript;

import com.google.android.play.core.install.InstallState;

public final class InstallStateListener implements v6.a_2 {

    public final AppUpdateManager manager;

    @Override
    public final void a(Object update) {
        AppUpdateManager manager = this.manager;

        InstallState state = (InstallState)update;
        // Status 11 shows the update dialog and status 2 only queries the state. Every other
        // status is ignored.
        int status = state.c();
        switch(status) {
            case 2:
                state.a();
                state.e();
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
