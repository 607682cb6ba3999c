/*
 * Maps a caller identity to its private SharedPreferences file: ASRAccountManager.INSTANCE gets
 * YTAccount, AppUpdateManager.Companion gets YTAppUpdater, and anything else throws
 * IllegalArgumentException.
 */
package app.network.transcript;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

import tw.welvivel.Yating.Transcriber.App;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;

public final class PreferencesHelper {
    /**
     * App.getInstance must already return the app when this runs, which for AppUpdateManager is
     * during its static initialization.
     */
    public static final SharedPreferences getPreferences(Object from) {
        SharedPreferences preferences;
        if (Objects.equals(from, ASRAccountManager.INSTANCE)) {
            preferences = App.getInstance().getSharedPreferences("YTAccount", Context.MODE_PRIVATE);

        } else {
            if (!Objects.equals(from, AppUpdateManager.Companion)) {
                throw new IllegalArgumentException("Invalid getter of shared preferences from: " + from);
            }

            preferences = App.getInstance().getSharedPreferences("YTAppUpdater", Context.MODE_PRIVATE);
        }

        return preferences;
    }
}
