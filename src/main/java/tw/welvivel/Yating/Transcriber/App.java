package tw.welvivel.Yating.Transcriber;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.j_2;
import androidx.lifecycle.r_2;
import androidx.lifecycle.s_2;

import com.google.firebase.analytics.FirebaseAnalytics;

import d5.k1_2;
import d5.w0_2;

import h9.d_2;
import h9.e_2;

import java.util.List;
import java.util.Objects;

import kotlin.a_2;

import m.c_2;

import p1.Intrinsics;

import app.ui.EmojiInitCallback;

import tw.welvivel.Yating.Transcriber.models.events.AppStatusChangeEvent;

import u1.b_2;
import u1.h_2;

@a_2
public final class App extends Application implements j_2 {
    public static App instance;

    /**
     * If instance is still unset, as before onCreate, no value is returned; the throw null after p
     * guarantees that.
     */
    public static final App getInstance() {
        App current = instance;
        if (current == null) {
            Intrinsics.p("instance");
            throw null;
        }

        return current;
    }

    @Override
    public void onCreate() {
        k1_2 analytics;
        super.onCreate();
        s_2.v.s.a(this);
        // Assigned before the native library and the rest of setup, so code run from later steps
        // can call getInstance.
        instance = this;
        // Throws UnsatisfiedLinkError if the library is absent, aborting startup.
        System.loadLibrary("yating-transcriber-lib");
        Intrinsics.h(this, "application");
        h_2 eventLogger = u1.a_2.a();
        Context applicationContext = this.getApplicationContext();
        synchronized(eventLogger) {
            String appKey = "YOUR_AMPLITUDE_API_KEY";

            eventLogger.f(applicationContext, appKey, null, null, null);
        }

        if (!eventLogger.D && eventLogger.a("enableForegroundTracking()")) {
            registerActivityLifecycleCallbacks(new b_2(eventLogger));
        }

        eventLogger.h = true;
        eventLogger.E = false;

        // NotificationChannel exists only from API 26; earlier versions skip channel setup.
        if (Build.VERSION.SDK_INT >= 26) {
            // Low importance with lights, vibration and sound off keeps this channel silent. The
            // second channel is high importance but also soundless.
            NotificationChannel notification = new NotificationChannel("Yating_Transcriber_Channel", this.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            notification.setShowBadge(true);
            notification.enableLights(false);
            notification.enableVibration(false);
            notification.setVibrationPattern(new long[]{0L});
            notification.setSound(null, null);


            NotificationChannel transcribeChannel = new NotificationChannel(
                    "Yating_Transcribe_External_File_Channel",
                    this.getString(R.string.notification_transcribe_external_file_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
            );
            transcribeChannel.setSound(null, null);

            NotificationManager manager = this.getSystemService(NotificationManager.class);
            if (manager != null) {
                List<NotificationChannel> channels = l5.b_2.t(
                    new NotificationChannel[] { notification, transcribeChannel }
                );

                // Runs on every launch. Re-creating an existing channel id keeps the user's
                // changed settings.
                manager.createNotificationChannels(channels);
            }
        }

        analytics = FirebaseAnalytics.getInstance(this).a;

        Boolean analyticsCollectionEnabled = Boolean.TRUE;
        Objects.requireNonNull(analytics);
        analytics.a.execute(new w0_2(analytics, analyticsCollectionEnabled));

        e_2.b_2 formatBuilder = new e_2.b_2(null);
        formatBuilder.a = true;
        formatBuilder.c = "Transcriber";
        // A default is supplied only when the builder left b unset.
        if (formatBuilder.b == null) {
            formatBuilder.b = new j6.e_2(3);
        }
        e_2 formatStrategy = new e_2(formatBuilder, null);
        TranscriberCallback transcriberCallback = new TranscriberCallback(formatStrategy);
        ((List) d_2.a.p).add(transcriberCallback);

        p0.a_2.c_2 builder = new o0.a_2(this.getApplicationContext());
        builder.b = true;
        EmojiInitCallback initCallback = new EmojiInitCallback();
        o6.d_2.g(initCallback, "initCallback cannot be null");

        if (builder.c == null) {
            builder.c = new c_2<>(0);
        }

        builder.c.add(initCallback);


        // Double-checked under p0.a_2.i, so only one thread assigns p0.a_2.j. A value already set
        // is kept and this builder is discarded.
        if (p0.a_2.j == null) {
            synchronized (p0.a_2.i) {
                if (p0.a_2.j == null) {
                    p0.a_2.j = new p0.a_2(builder);
                }
            }
        }

        p0.a_2 conf = p0.a_2.j;
    }

    /**
     * Triggered on Lifecycle ON_STOP; posts BACKGROUND status through bb.b_2.b().f.
     */
    @r_2(Lifecycle.Event.ON_STOP)
    public final void onAppBackgrounded() {
        Log.i("App", "onBackground");
        bb.b_2.b().f(new AppStatusChangeEvent(App.Status.BACKGROUND));
    }

    @r_2(Lifecycle.Event.ON_START)
    public final void onAppForegrounded() {
        Log.i("App", "onForeground");
        bb.b_2.b().f(new AppStatusChangeEvent(App.Status.FOREGROUND));
    }

    @a_2
    public static enum Status {
        BACKGROUND,
        FOREGROUND;
    }
}
