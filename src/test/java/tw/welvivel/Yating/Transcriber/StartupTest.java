/*
 * Checks how startup picks the first screen. The launcher intent resolves to SplashActivity, which
 * copies the test server's minimum version into AppUpdateManager's preferences and, once the main
 * looper has run, starts SignInActivity for a signed-out user and finishes itself. The second test
 * calls Utils.openAppropriateScreen repeatedly through routed() and changes one sign-in condition
 * before each call. Each test first calls Flows.signOut, so the expected starting route is always
 * SignInActivity.
 */
package tw.welvivel.Yating.Transcriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.auth.api.signin.LocalSignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.network.transcript.AppUpdateManager;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.activity.SignInActivity;
import tw.welvivel.Yating.Transcriber.activity.SplashActivity;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.models.UserProfile;
import tw.welvivel.Yating.Transcriber.utils.Utils;

/** The launcher splash asks the config and routes; openAppropriateScreen's three outcomes. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherSplashKeepsMinVersionAndRoutesSignedOutUserToSignIn() {
        Flows.signOut();
        // The value set on the server is what the splash must store under APP_MIN_VERSION, so
        // waiting for that exact string in the preference shows that the config request has
        // finished.
        TestServer.get().minVersion = "3.1.0";
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Flows.waitFor(() -> "3.1.0".equals(AppUpdateManager.preferences.getString("APP_MIN_VERSION", null)));
        // Runs the main-looper tasks due within the next 500 ms, so the splash's routing has taken
        // place before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(SignInActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void openAppropriateScreenNeedsGoogleAccountTokenAndLiveProfile() {
        Flows.signOut();
        assertEquals(SignInActivity.class.getName(), routed());
        // Building LocalSignInActivity with only a serverClientId still routes to SignInActivity
        // on the next line, so that step alone does not meet the check.
        Robolectric.buildActivity(LocalSignInActivity.class, new Intent().putExtra("serverClientId", "local")).create();
        assertEquals(SignInActivity.class.getName(), routed());
        ASRAccountManager.INSTANCE.preferences.edit().putString("ACCOUNT_TOKEN", "token").commit();
        long now = System.currentTimeMillis() / 1000;
        // With the token stored, a profile whose first int is an hour ahead of now and whose
        // second is now (seconds since the epoch, cast to int) routes to MainActivity; with now =
        // 1000 the ints are 4600 and 1000.
        ASRAccountManager.INSTANCE.saveProfile(new UserProfile("a@b", "A", "", "sub", "google", "local", (int) now + 3600, (int) now));
        assertEquals(MainActivity.class.getName(), routed());
        // The same profile with the first int a minute in the past (now = 1000 gives 940 and
        // -2600) sends routing back to SignInActivity, even though the token is still stored.
        ASRAccountManager.INSTANCE.saveProfile(new UserProfile("a@b", "A", "", "sub", "google", "local", (int) now - 60, (int) now - 3600));
        assertEquals(SignInActivity.class.getName(), routed());
    }

    /**
     * openAppropriateScreen is given the application context, so the intent it starts is recorded
     * on the application's shadow. getNextStartedActivity also removes that intent, so each call
     * reads only its own routing.
     */
    private String routed() {
        Utils.openAppropriateScreen(app);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
