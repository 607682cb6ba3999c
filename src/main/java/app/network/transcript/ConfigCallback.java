/*
 * Retrofit callback that stores the server's minimum app version under APP_MIN_VERSION in the
 * updater preferences, where isUpdateRequired later reads it.
 */
package app.network.transcript;

import android.content.SharedPreferences;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.welvivel.Yating.Transcriber.models.ResConfig;

public final class ConfigCallback implements Callback<ResConfig> {

    @Override
    public void onResponse(Call<ResConfig> call, Response<ResConfig> response) {
        Log.i("UpdateManager", "getConfig onResponse " + response);
        // Unsuccessful responses, empty bodies and a null minimum all keep the previously stored
        // value.
        if (response.isSuccessful()) {
            ResConfig data = response.body();
            if (data != null) {
                String minVersion = data.getMinVersion();
                if (minVersion != null) {
                    SharedPreferences.Editor editor = AppUpdateManager.preferences.edit();
                    editor.putString("APP_MIN_VERSION", minVersion);
                    // apply updates memory at once and writes to disk asynchronously.
                    editor.apply();
                }
            }
        }

    }

    @Override
    public void onFailure(Call<ResConfig> call, Throwable t) {
        Log.i("UpdateManager", "getConfig onFailure " + t);
    }
}
