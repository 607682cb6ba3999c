/*
 * Decides whether the installed app version is older than a minimum version kept in shared
 * preferences, and drives an in-app update through a Play Core FakeAppUpdateManager. The
 * constructor configures the fake from an integer resource and creates an InstallStateListener
 * bound to this instance; that listener calls showUpdateDialog when a download finishes.
 * isUpdateRequired reads APP_MIN_VERSION, which ConfigCallback writes into the same static
 * preferences. showUpdateDialog first unregisters the listener, then either asks the user to
 * restart or, when the activity is finishing, completes the update at once.
 */
package app.network.transcript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import java.util.ArrayList;

import app.handlers.DialogClickListener;

import tw.welvivel.Yating.Transcriber.R;

public final class AppUpdateManager {

    public static long lastPromptTime;
    /**
     * Static fields initialize in textual order, so this instance exists before the next line
     * passes it to PreferencesHelper as the key for the YTAppUpdater file.
     */
    public static final AppUpdateManager.Companion Companion = new AppUpdateManager.Companion();
    public static final SharedPreferences preferences = PreferencesHelper.getPreferences(AppUpdateManager.Companion);

    public com.google.android.play.core.appupdate.AppUpdateManager updateManager;
    public final Activity activity;
    public final String appVersion;
    public final InstallStateListener installListener;

    public AppUpdateManager(Activity activity, String appVersion) {
        super();
        this.activity = activity;
        this.appVersion = appVersion;
        // Play Core stand-in (the store is not here): the library's own fake update manager, which
        // offers the version code named by the setting update_available_version_code (0: none).
        Context applicationContext = activity.getApplicationContext();
        // getApplicationContext can return null, in which case the activity itself serves as the
        // context.
        FakeAppUpdateManager component = new FakeAppUpdateManager(applicationContext != null ? applicationContext : activity);
        int availableVersionCode = activity.getResources().getInteger(R.integer.update_available_version_code);
        // Negative values, like 0, leave the fake with no update available.
        if (availableVersionCode > 0) {
            component.setUpdateAvailable(availableVersionCode);
        }
        this.updateManager = component;
        this.installListener = new InstallStateListener(this);
    }

    /** Returns true when the app version is below the stored minimum version. */
    public final boolean isUpdateRequired() {
        // Each dot-separated part must parse as an int. For example, "2.0-rc" or an empty string
        // makes parseInt throw NumberFormatException, and this happens before the stored minimum
        // is even checked.
        Iterable<String> currentParts = kotlin.text.StringsKt.split(this.appVersion, new String[]{"."}, false, 0);
        ArrayList<Integer> current = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(currentParts, 10));
        for (String part : currentParts) {
            current.add(Integer.parseInt(part));
        }

        String minVersion = preferences.getString("APP_MIN_VERSION", null);
        if (minVersion == null) {
            return false;
        }
        Iterable<String> requiredParts = kotlin.text.StringsKt.split(minVersion, new String[]{"."}, false, 0);
        ArrayList<Integer> required = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(requiredParts, 10));
        for (String part : requiredParts) {
            required.add(Integer.parseInt(part));
        }

        // Missing parts count as 0, e.g. 1.2 against 1.2.1 compares 1.2.0 with 1.2.1.
        while (current.size() < required.size()) {
            current.add(0);
        }
        while (required.size() < current.size()) {
            required.add(0);
        }
        // Walks the parts left to right, and the first unequal pair decides. For example, 1.3
        // against 1.10 compares 3 with 10 numerically and returns true, while equal versions reach
        // the last index and return false.
        int lastIndex = current.size() - 1;
        if (lastIndex >= 0) {
            int index = 0;
            while (true) {
                int next = index + 1;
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
     * Unregisters the install listener, then shows a non-cancelable restart dialog. When the
     * activity is finishing it completes the update instead.
     */
    public final void showUpdateDialog() {
        // Removing the listener first stops later DOWNLOADED states from calling this method again
        // and opening further dialogs.
        this.updateManager.unregisterListener(this.installListener);
        // The dialog cannot be dismissed by back or outside taps; its only button hands this
        // manager to DialogClickListener.
        if (!this.activity.isFinishing()) {
            (new AlertDialog.Builder(this.activity)).setMessage(R.string.app_update_message).setPositiveButton(R.string.app_update_restart, new DialogClickListener(this)).setCancelable(false).create().show();
        } else {
            this.updateManager.completeUpdate();
        }

    }


    /**
     * Holds no state; its single instance acts as an identity token that PreferencesHelper
     * compares against.
     */
    public static final class Companion {

        public Companion() {
        }
    }
}
