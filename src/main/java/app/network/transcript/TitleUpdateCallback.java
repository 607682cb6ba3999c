/*
 * Retrofit callback for a title change. When the response body reports success true,
 * RecordingManager's mutable text becomes the new title. Otherwise, and on failure, it is set
 * again to the current value of RecordingManager.text.
 */
package app.network.transcript;

import android.util.Log;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.welvivel.Yating.Transcriber.manager.RecordingManager;
import tw.welvivel.Yating.Transcriber.models.ResBasic;

public final class TitleUpdateCallback implements Callback<ResBasic> {

    public final String title;

    @Override
    public void onResponse(Call<ResBasic> call, Response<ResBasic> response) {
        Log.i("RecordingManager", "updateTranscriptTitle onResponse " + response);
        ResBasic body = response.body();
        Boolean handled = null;
        Boolean success;
        if (body == null) {
            success = null;
        } else {
            success = body.getSuccess();
        }

        // A null body, a null success and false all collapse to null here, so only an explicit
        // true takes the update path.
        if (!Objects.equals(success, Boolean.TRUE)) {
            success = null;
        }

        if (success != null) {
            RecordingManager.mutableText.setValue(this.title);
            handled = success;
        }

        if (handled == null) {
            // Not updated on the server: fall back to the current title.
            String currentTitle = RecordingManager.text.getValue();
            // Throws NullPointerException if no current title has been set, so the fallback needs
            // text to hold a value.
            Objects.requireNonNull(currentTitle);
            RecordingManager.mutableText.setValue(currentTitle);
        }
    }

    @Override
    public void onFailure(Call<ResBasic> call, Throwable t) {
        Log.e("RecordingManager", "updateTranscriptTitle onFailure " + t);
        // The failure path uses the same fallback as an unsuccessful response.
        String currentTitle = RecordingManager.text.getValue();
        Objects.requireNonNull(currentTitle);
        RecordingManager.mutableText.setValue(currentTitle);
    }

    public TitleUpdateCallback(String title) {
        super();
        this.title = title;
    }
}
