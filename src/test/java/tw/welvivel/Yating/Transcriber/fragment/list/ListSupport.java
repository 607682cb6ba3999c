package tw.welvivel.Yating.Transcriber.fragment.list;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import api.ApiClient;
import stubs.server.ReplacementServer;
import stubs.server.StoredTranscript;
import tw.welvivel.Yating.Transcriber.manager.RecordingAudio;
import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.TestServer;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.models.BodyUrl;

/**
 * Signs in as a new local user (its own account on the replacement server) and opens MainActivity;
 * adds YouTube transcripts through the app's own API; finds the shown fragment, cards and alerts.
 */
public final class ListSupport {
    private static int next;
    private static String email;
    private static ActivityController<MainActivity> controller;
    public static ReplacementServer server;

    /** A fresh identity for the Google stand-in, then the sign-in screen; returns the Intent for MainActivity. */
    public static Intent signIn() {
        email = "list" + System.nanoTime() + "@localhost";
        RuntimeEnvironment.getApplication().getSharedPreferences("local_google_account", 0).edit().putString("email", email).commit();
        TranscriptDataManager.INSTANCE.setPendingFlag(false);
        server = TestServer.get();
        return Flows.signIn();
    }

    public static MainActivity open(Intent main) {
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        return controller.get();
    }

    /** Stops the activity once its list loads are answered, so its fragments leave the event bus. */
    public static void stop() {
        if (controller == null) return;
        try {
            Flows.waitFor(() -> !TranscriptDataManager.INSTANCE.getPendingFlag());
        } finally {
            controller.pause().stop();
            controller = null;
        }
    }

    /** This user's transcripts as the server keeps them. */
    public static List<StoredTranscript> stored() {
        String sub = server.accounts().stream().filter(a -> a.email.equals(email)).findFirst().get().sub;
        return server.transcripts(sub);
    }

    /** Adds count YouTube links; with completed, waits until the server has recognised them all. */
    public static void addYoutube(int count, boolean completed) throws Exception {
        server.processingStepMillis = completed ? 5 : 60_000;
        for (int i = 0; i < count; i++) {
            String id = String.format("vid%08d", next++);
            ApiClient.transcriptApi.uploadYoutube("Bearer " + ASRAccountManager.INSTANCE.getAccountToken(), new BodyUrl("https://youtu.be/" + id)).execute();
        }
        if (completed) Flows.waitFor(() -> stored().stream().allMatch(t -> t.state == StoredTranscript.COMPLETED));
    }

    public static List<String> ids() {
        return stored().stream().map(t -> t.eid).collect(Collectors.toList());
    }

    public static Fragment current(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static List<TranscriptListViewModel.ListItem> items(TranscriptListFragment f) {
        return f.getViewModel().getListItems().getValue();
    }

    /** Pulls the list down: the refresh listener the list set on its SwipeRefreshLayout. */
    public static void pull(TranscriptListFragment f) throws Exception {
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(f.getSwipeRefreshLayout())).onRefresh();
    }

    public static long cards(TranscriptListFragment f) {
        return items(f).stream().filter(i -> i instanceof TranscriptListViewModel.ListItem.TranscriptItem).count();
    }

    /** Lays the list out and returns the row at position. */
    public static View card(TranscriptListFragment f, int position) {
        Flows.waitFor(() -> f.adapter.getCurrentList().equals(items(f)));
        RecyclerView recycler = f.getRecyclerView();
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the card's swipe tab that shows label. */
    public static void tab(View card, int label) {
        ViewGroup tabs = card.findViewById(R.id.transcript_tabs_layout);
        String text = card.getContext().getString(label);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(text)) {
                tabs.getChildAt(i).performClick();
                return;
            }
        }
        fail("no tab " + text);
    }

    public static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void confirm() {
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the latest action sheet. */
    public static void pick(int item) {
        latestAlert().getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A WAV file (16 kHz mono) of two tones with a pause between: two sentences for the recogniser. */
    public static Uri wav() throws Exception {
        byte[] pcm = RecordingAudio.pcm(220, 1, 0, 1, 120, 1);
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "talk.wav");
        Files.write(file.toPath(), head.array());
        Files.write(file.toPath(), pcm, java.nio.file.StandardOpenOption.APPEND);
        return Uri.fromFile(file);
    }
}
