package app.network.transcript;

import android.content.SharedPreferences;

import java.util.Objects;

import tw.welvivel.Yating.Transcriber.App;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;

public final class PreferencesHelper {
    /**
     * Only the account manager and the update manager companion may get preferences, and any other
     * caller throws IllegalArgumentException. Mode 0 is private mode.
     */
    public static final SharedPreferences getPreferences(Object from) {
        SharedPreferences preferences;
        if (Objects.equals(from, ASRAccountManager.INSTANCE)) {
            preferences = App.getInstance().getSharedPreferences("YTAccount", 0);

        } else {
            if (!Objects.equals(from, AppUpdateManager.Companion)) {
                throw new IllegalArgumentException("Invalid getter of shared preferences from: " + from);
            }

            preferences = App.getInstance().getSharedPreferences("YTAppUpdater", 0);
        }

        return preferences;
    }
}
