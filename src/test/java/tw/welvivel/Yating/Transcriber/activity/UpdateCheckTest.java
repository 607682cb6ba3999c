/*
 * Tests how AppUpdateManager chooses between Play Core's immediate and flexible update flows, with
 * FakeAppUpdateManager as its updateManager. offer marks an update available on that fake. check
 * hands the fake's AppUpdateInfo to UpdateInfoListener.onSuccess, which is where the flow is
 * chosen. The static lastPromptTime and the APP_MIN_VERSION preference are shared by every
 * manager, so each scenario resets them first; the second test reaches the same check through
 * MainActivity's resume.
 */
package tw.welvivel.Yating.Transcriber.activity;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.content.DialogInterface;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import app.network.transcript.AppUpdateManager;
import kotlin.Lazy;
import tw.welvivel.Yating.Transcriber.Flows;
import update.UpdateInfoListener;

/** The update check on resume, against Play Core's own fake manager. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * The cast only succeeds when the manager's updateManager is Play Core's fake;
     * setUpdateAvailable makes the next update info report an available update.
     */
    private static FakeAppUpdateManager offer(AppUpdateManager manager) {
        FakeAppUpdateManager fake = (FakeAppUpdateManager) manager.updateManager;
        fake.setUpdateAvailable(99);
        return fake;
    }

    private static void check(AppUpdateManager manager) {
        // Calls onSuccess directly with the fake's info, so the decision runs at once instead of
        // through a task listener.
        AppUpdateInfo info = manager.updateManager.getAppUpdateInfo().getResult();
        new UpdateInfoListener(manager).onSuccess(info);
    }

    @Test
    public void belowMinimumIsImmediateElseFlexibleOnceADay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateManager.lastPromptTime = 0;
        // Installed version 3.2.0 is below the minimum of 3.3.0, so the immediate flow is
        // expected.
        AppUpdateManager.preferences.edit().putString("APP_MIN_VERSION", "3.3.0").commit();
        AppUpdateManager forced = new AppUpdateManager(activity, "3.2.0");
        FakeAppUpdateManager forcedFake = offer(forced);
        check(forced);
        assertTrue(forcedFake.isImmediateFlowVisible());
        AppUpdateManager.lastPromptTime = 0;
        // 3.2.0 meets the minimum of 3.1.0, so only the flexible confirmation dialog is expected,
        // not the immediate flow.
        AppUpdateManager.preferences.edit().putString("APP_MIN_VERSION", "3.1.0").commit();
        AppUpdateManager suggested = new AppUpdateManager(activity, "3.2.0");
        FakeAppUpdateManager fake = offer(suggested);
        check(suggested);
        assertFalse(fake.isImmediateFlowVisible());
        assertTrue(fake.isConfirmationDialogVisible());
        // Within a day of that suggestion nothing is asked again.
        AppUpdateManager again = new AppUpdateManager(activity, "3.2.0");
        // lastPromptTime is static and is not reset here, so this new manager sees the time
        // recorded by the suggestion just made.
        FakeAppUpdateManager fakeAgain = offer(again);
        check(again);
        assertFalse(fakeAgain.isConfirmationDialogVisible());
    }

    @Test
    public void resumeOffersFlexibleUpdateAndRestartCompletesIt() throws Exception {
        Flows.signIn();
        AppUpdateManager.lastPromptTime = 0;
        // With no stored minimum, the check on resume can only offer the flexible flow.
        AppUpdateManager.preferences.edit().remove("APP_MIN_VERSION").commit();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity holds its AppUpdateManager in a Kotlin Lazy field named
        // updateManager$delegate. Reading it by reflection gets the instance the activity itself
        // uses, so offering an update on its fake affects the check on resume.
        Field delegate = MainActivity.class.getDeclaredField("updateManager$delegate");
        delegate.setAccessible(true);
        AppUpdateManager manager = (AppUpdateManager) ((Lazy<?>) delegate.get(controller.get())).getValue();
        FakeAppUpdateManager fake = offer(manager);
        // Pausing and then resuming runs the update check on resume. Its result arrives later,
        // which is why the test polls for the dialog.
        controller.pause().resume();
        Flows.waitFor(fake::isConfirmationDialogVisible);
        // Moving the fake through accept, download start and download complete makes the activity
        // show a restart dialog. Pressing its positive button and idling then leads to
        // completeUpdate, which is what makes the install splash visible on the fake.
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fake.isInstallSplashScreenVisible());
        controller.pause().stop().destroy(); // a list left showing would react to a later test's log out
    }
}
