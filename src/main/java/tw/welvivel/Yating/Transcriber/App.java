/*
 * Sets up process-wide services once, in onCreate: the native library, Amplitude event tracking,
 * two notification channels, Firebase Analytics, the Logger library and bundled emoji. It stores
 * itself in the static instance for getInstance. It also observes the process lifecycle, so the
 * app as a whole moving to the background or the foreground is posted on the default EventBus as
 * an AppStatusChangeEvent.
 */
package tw.welvivel.Yating.Transcriber;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.emoji2.bundled.BundledEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.Arrays;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import app.ui.EmojiInitCallback;

import tw.welvivel.Yating.Transcriber.models.events.AppStatusChangeEvent;

import org.greenrobot.eventbus.EventBus;

public final class App extends Application implements LifecycleObserver {
    /** The channels that onCreate makes, and the one id of the older screens' notifications. */
    public static final String TRANSCRIBER_CHANNEL_ID = "Yating_Transcriber_Channel";
    public static final String TRANSCRIBE_EXTERNAL_FILE_CHANNEL_ID = "Yating_Transcribe_External_File_Channel";
    public static final int TRANSCRIBER_NOTIFICATION_ID = 1;
    public static App instance;

    /**
     * If instance is still unset, as before onCreate, no value is returned; the throw null after the call
     * guarantees that.
     */
    public static final App getInstance() {
        App current = instance;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            throw null;
        }

        return current;
    }

    @Override
    public void onCreate() {
        FirebaseAnalytics analytics;
        super.onCreate();
        // Registered with the process lifecycle, so onAppForegrounded and onAppBackgrounded run on
        // ON_START and ON_STOP of the whole app, not of a single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Set before the rest of the setup, so getInstance already returns this during the calls
        // that follow.
        instance = this;
        // If the native library cannot be found, loadLibrary throws UnsatisfiedLinkError here and
        // startup stops.
        System.loadLibrary("yating-transcriber-lib");
        Intrinsics.checkNotNullParameter(this, "application");
        AmplitudeClient eventLogger = Amplitude.getInstance();
        Context applicationContext = this.getApplicationContext();
        // The server URL is set before initialize, and both run under one lock on the shared
        // client.
        synchronized(eventLogger) {
            String appKey = "YOUR_AMPLITUDE_API_KEY";

            eventLogger.setServerUrl(getString(R.string.amplitude_server_url));
            eventLogger.initialize(applicationContext, appKey, null, null, false);
        }

        eventLogger.enableForegroundTracking(this);

        // Session start and end events are recorded, and queued events are not flushed when the
        // app closes.
        eventLogger.trackSessionEvents(true);
        eventLogger.setFlushEventsOnClose(false);

        // Notification channels exist only from Android 8.0 (API 26); older versions skip this
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A quiet channel: low importance and a badge, with no lights, vibration or sound.
            NotificationChannel notification = new NotificationChannel(TRANSCRIBER_CHANNEL_ID, this.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            notification.setShowBadge(true);
            notification.enableLights(false);
            notification.enableVibration(false);
            notification.setVibrationPattern(new long[]{0L});
            notification.setSound(null, null);


            // High importance, but silent like the first channel.
            NotificationChannel transcribeChannel = new NotificationChannel(
                    TRANSCRIBE_EXTERNAL_FILE_CHANNEL_ID,
                    this.getString(R.string.notification_transcribe_external_file_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
            );
            transcribeChannel.setSound(null, null);

            NotificationManager manager = this.getSystemService(NotificationManager.class);
            // A null manager skips channel creation without failing.
            if (manager != null) {
                List<NotificationChannel> channels = Arrays.asList(
                    new NotificationChannel[] { notification, transcribeChannel }
                );

                // Both channels are created in one call. Creating a channel again with an existing
                // id does not change its importance.
                manager.createNotificationChannels(channels);
            }
        }

        analytics = FirebaseAnalytics.getInstance(this);

        Boolean analyticsCollectionEnabled = Boolean.TRUE;
        Objects.requireNonNull(analytics);
        analytics.setAnalyticsCollectionEnabled(analyticsCollectionEnabled);

        PrettyFormatStrategy.Builder formatBuilder = PrettyFormatStrategy.newBuilder();
        formatBuilder.showThreadInfo(true);
        formatBuilder.tag("Transcriber");
        PrettyFormatStrategy formatStrategy = formatBuilder.build();
        // The adapter is added, but it reports no level as loggable, so Logger calls print
        // nothing.
        SilentLogAdapter logAdapter = new SilentLogAdapter(formatStrategy);
        Logger.addLogAdapter(logAdapter);

        EmojiCompat.Config builder = new BundledEmojiCompatConfig(this.getApplicationContext());
        // With replaceAll, EmojiCompat draws every emoji from the bundled font, not only the ones
        // the system lacks.
        builder.setReplaceAll(true);
        EmojiInitCallback initCallback = new EmojiInitCallback();
        builder.registerInitCallback(initCallback);

        // A value already set is kept and this builder is discarded.
        EmojiCompat.init(builder);
    }

    /**
     * Triggered on Lifecycle ON_STOP; posts BACKGROUND status through EventBus.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onAppBackgrounded() {
        Log.i("App", "onBackground");
        EventBus.getDefault().post(new AppStatusChangeEvent(App.Status.BACKGROUND));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onAppForegrounded() {
        // Runs when the app as a whole returns to the foreground, the mirror of onAppBackgrounded.
        Log.i("App", "onForeground");
        EventBus.getDefault().post(new AppStatusChangeEvent(App.Status.FOREGROUND));
    }

    public static enum Status {
        BACKGROUND,
        FOREGROUND;
    }
}
