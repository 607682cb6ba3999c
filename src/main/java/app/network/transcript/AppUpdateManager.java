package app.network.transcript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import app.handlers.DialogClickListener;

import tw.welvivel.Yating.Transcriber.R;

public final class AppUpdateManager {

    public static long lastPromptTime;
    public static final AppUpdateManager.Companion Companion = new AppUpdateManager.Companion();
    public static final SharedPreferences preferences = PreferencesHelper.getPreferences(AppUpdateManager.Companion);

    public o6.b_2 updateManager;
    public final Activity activity;
    public final String appVersion;
    public final InstallStateListener installListener;

    public AppUpdateManager(Activity activity, String appVersion) {
        super();
        this.activity = activity;
        this.appVersion = appVersion;
        // Lazily creates the shared component that provides the update manager.
        f2.l_2 component;
        // Locking on the class ensures only one shared component is ever created across threads.
        synchronized (o6.d_2.class) {
            if (o6.d_2.a == null) {
                Context applicationContext = activity.getApplicationContext();
                // Falls back to the activity when no application context is available.
                o6.i_2 module = new o6.i_2(applicationContext != null ? applicationContext : activity, 0);
                o6.d_2.a = new f2.l_2(module);
            }
            component = o6.d_2.a;
        }
        this.updateManager = (o6.b_2) ((u6.p_2) component.u).a();
        this.installListener = new InstallStateListener(this);
    }

    /** Returns true when the app version is below the stored minimum version. */
    public final boolean isUpdateRequired() {
        // Splits on dots and parses each part, e.g. "1.2.3" gives [1, 2, 3]. A non-numeric part
        // throws NumberFormatException.
        Iterable<String> currentParts = aa.k_2.a0(this.appVersion, new String[]{"."}, false, 0, 6);
        ArrayList<Integer> current = new ArrayList<>(l9.f_2.H(currentParts, 10));
        for (String part : currentParts) {
            current.add(Integer.parseInt(part));
        }

        String minVersion = preferences.getString("APP_MIN_VERSION", null);
        // No stored minimum means no update is required.
        if (minVersion == null) {
            return false;
        }
        Iterable<String> requiredParts = aa.k_2.a0(minVersion, new String[]{"."}, false, 0, 6);
        ArrayList<Integer> required = new ArrayList<>(l9.f_2.H(requiredParts, 10));
        for (String part : requiredParts) {
            required.add(Integer.parseInt(part));
        }

        // Versions with different part counts never require an update, e.g. 1.2 against 1.2.1.
        if (current.size() != required.size()) {
            return false;
        }
        int lastIndex = current.size() - 1;
        if (lastIndex >= 0) {
            int index = 0;
            while (true) {
                int next = index + 1;
                // The first differing part decides, e.g. 1.4.0 against 1.10.0 compares 4 < 10 and
                // returns true. Equal versions return false.
                if (current.get(index).intValue() < required.get(index).intValue()) {
                    return true;
                }
                if (current.get(index).intValue() > required.get(index).intValue()) {
                    return false;
                }
                if (next > lastIndex) {
                    return false;
                }
                index = next;
            }
        }
        return false;
    }

    /**
     * Registers the install listener, then shows a non-cancelable restart dialog. When the
     * activity is finishing it calls b() on the update manager instead.
     */
    public final void showUpdateDialog() {
        this.updateManager.a(this.installListener);
        if (!this.activity.isFinishing()) {
            (new AlertDialog.Builder(this.activity)).setMessage(R.string.app_update_message).setPositiveButton(R.string.app_update_restart, new DialogClickListener(this)).setCancelable(false).create().show();
        } else {
            this.updateManager.b();
        }

    }


    public static final class Companion {

        public Companion() {
        }
    }
}
