/*
 * Checks what App.onCreate leaves behind under Robolectric, and that App reports the process
 * moving to the foreground and background through EventBus. The first test reads the notification
 * channels, the Firebase collection flag and the EmojiCompat load state from the running App. The
 * second sets up the process lifecycle provider, moves an activity through setup, pause and stop,
 * and collects the posted statuses.
 */
package tw.welvivel.Yating.Transcriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Looper;

import androidx.emoji2.text.EmojiCompat;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import tw.welvivel.Yating.Transcriber.models.events.AppStatusChangeEvent;

/** App.onCreate (the manifest's Application) runs whole; its lifecycle observer posts app status. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    public final List<App.Status> statuses = new ArrayList<>();

    @Subscribe
    public void onStatus(AppStatusChangeEvent event) {
        statuses.add(event.getStatus());
    }

    @Test
    public void onCreateSetsUpChannelsAnalyticsAndEmoji() {
        App app = App.getInstance();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("Yating_Transcriber_Channel").getImportance());
        assertNotNull(manager.getNotificationChannel("Yating_Transcribe_External_File_Channel"));
        assertEquals(Boolean.TRUE, FirebaseAnalytics.getInstance(app).analyticsCollectionEnabled);
        // EmojiCompat finishes loading through the main looper, so the looper is drained before
        // the load state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EmojiCompat.LOAD_STATE_SUCCEEDED, EmojiCompat.get().getLoadState());
    }

    @Test
    public void foregroundAndBackgroundArePosted() {
        EventBus.getDefault().register(this);
        // Process lifecycle events come from the owner this initializer sets up, so it has to run
        // before the activity starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        // The process lifecycle owner reports background only after a delay, so one second of
        // looper time passes before the statuses are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Unregistering before the assertion keeps later posts in this JVM out of the list.
        EventBus.getDefault().unregister(this);
        // Every App a test of this JVM created observes the one process lifecycle, so each posts.
        assertEquals(List.of(App.Status.FOREGROUND, App.Status.BACKGROUND), statuses.stream().distinct().collect(Collectors.toList()));
    }
}
