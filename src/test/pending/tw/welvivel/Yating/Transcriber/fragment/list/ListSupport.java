package tw.welvivel.Yating.Transcriber.fragment.list;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import org.robolectric.Robolectric;

import api.ApiClient;
import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.models.BodyUrl;

/** Signs in as the user does and opens MainActivity; adds YouTube transcripts through the app's own API; finds the shown fragment. */
final class ListSupport {
    private static int next;

    static MainActivity start() {
        Intent main = Flows.signIn();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    static void addYoutube(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            String id = String.format("vid%08d", next++);
            ApiClient.transcriptApi.uploadYoutube("Bearer " + ASRAccountManager.INSTANCE.getAccountToken(), new BodyUrl("https://youtu.be/" + id)).execute();
        }
    }

    static Fragment current(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
