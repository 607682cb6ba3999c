package tw.welvivel.Yating.Transcriber;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.LocalSignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.activity.SignInActivity;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;

/** Test helpers: wait for the replacement server's answers, and sign in the way a user does. */
public final class Flows {
    private Flows() {
    }

    /** Main screens started by the running test, in order; closeScreens ends them. */
    public static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    public static MainActivity startMain(Intent main) {
        started.add(Robolectric.buildActivity(MainActivity.class, main).setup());
        return started.get(started.size() - 1).get();
    }

    /**
     * The event bus and the data manager are process-wide: a main screen left showing would take a
     * later test's note actions or react to its log out. Each test that starts one calls this after.
     */
    public static void closeScreens() {
        for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
        started.clear();
    }

    /** Runs the main looper until condition holds (answers from the server arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * ASRAccountManager is a process-wide object whose preferences outlive one test's Application
     * (Robolectric keeps the class loaded): each test starts signed out.
     */
    public static void signOut() {
        ASRAccountManager.INSTANCE.preferences.edit().clear().commit();
    }

    /** The sign-in screen's button, the Google sign-in stand-in's screen, and its result back. */
    public static SignInActivity clickSignIn() {
        TestServer.get();
        signOut();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        LocalSignInActivity hub = Robolectric.buildActivity(LocalSignInActivity.class, request.intent).create().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        return activity;
    }

    /** Signs in and waits until the login has routed on; returns the Intent it routed with. */
    public static Intent signIn() {
        SignInActivity activity = clickSignIn();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
