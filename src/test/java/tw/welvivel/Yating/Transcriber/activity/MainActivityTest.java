/*
 * Tests MainActivity for a signed-in user: the drawer's items and header, navigation, exit by
 * double back press, the redirect to sign-in when signed out, and how ACTION_VIEW links and
 * ACTION_SEND audio choose the navigation destination. @Before signs in through Flows and @After
 * closes the screens Flows started, so each test starts signed in and leaves nothing running. Most
 * tests open the screen with Flows.startMain, while the signed-out test builds MainActivity
 * directly.
 */
package tw.welvivel.Yating.Transcriber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;

/** The main shell; app links and shared media. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void signIn() {
        Flows.signIn();
    }

    /**
     * Returns the drawer's menu. findItem on it returns null when an item is hidden, which is how
     * the tests check whether the legacy entry is shown.
     */
    private static android.view.Menu navMenu(MainActivity a) {
        return ((com.google.android.material.navigation.NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    @After
    public void closeScreens() {
        Flows.closeScreens();
    }

    @Test
    public void shellShowsDrawerHeaderAndNavigates() throws Exception {
        MainActivity a = Flows.startMain(new Intent());
        assertNotNull(a.getSupportActionBar());
        assertNotNull(navMenu(a).findItem(R.id.nav_list_trash));
        // No legacy database file exists in this test, so the legacy entry is hidden; the next
        // test creates the file and then finds the entry.
        assertNull(navMenu(a).findItem(R.id.nav_list_legacy));
        assertEquals("Local User", ((TextView) a.getNavHeader().findViewById(R.id.main_drawer_name_text)).getText().toString());
        assertEquals("local.user@localhost", ((TextView) a.getNavHeader().findViewById(R.id.main_drawer_email_text)).getText().toString());
        a.onNavItemSelected(navMenu(a).findItem(R.id.nav_list_trash));
        assertEquals(R.id.nav_list_trash, a.getNavController().getCurrentDestination().getId());
        // Clicking the header opens the user page, and while that page is shown the drawer is
        // locked closed.
        a.getNavHeader().performClick();
        assertEquals(R.id.nav_user_page, a.getNavController().getCurrentDestination().getId());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, a.getDrawerLayout().getDrawerLockMode(GravityCompat.START));
        // Returns to the all-notes list before the back presses. There the first press only shows
        // the confirmation toast and the second finishes the activity.
        a.getNavController().popBackStack(R.id.nav_list_all, false);
        a.onBackPressed();
        assertEquals(a.getString(R.string.toast_double_check_exit), ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void legacyItemNeedsTheDatabaseAndDeniedPermissionOffersSettings() throws Exception {
        // Legacy storage together with an empty file at this path under external storage is enough
        // for the drawer to show the legacy entry.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File db = new File(Environment.getExternalStorageDirectory(), "Yating/Transcriber/note_database.db");
        db.getParentFile().mkdirs();
        db.createNewFile();
        MainActivity a = Flows.startMain(new Intent());
        assertNotNull(navMenu(a).findItem(R.id.nav_list_legacy));
        a.onNavItemSelected(navMenu(a).findItem(R.id.nav_list_legacy));
        // Reports READ_EXTERNAL_STORAGE as denied for request 1337. The activity then starts
        // easypermissions' settings dialog holder, which the next assertion reads.
        a.onRequestPermissionsResult(1337, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutUserIsBouncedWithToast() {
        // Signs out through a SignInActivity's googleSignInClient. MainActivity is then created
        // without Flows, so it finishes at once and starts an intent back to sign-in.
        Robolectric.buildActivity(SignInActivity.class).create().get().googleSignInClient.signOut();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(a.isFinishing());
        Intent bounce = shadowOf(a).getNextStartedActivity();
        // The toast is read only after the bounce intent has started SignInActivity, so the check
        // passes whichever of the two screens shows it.
        Robolectric.buildActivity(SignInActivity.class, bounce).setup();
        assertEquals(a.getString(R.string.toast_need_sign_in), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appLinksOpenTheirDestinations() {
        MainActivity a = Flows.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/deleted")));
        assertEquals(R.id.nav_list_trash, a.getNavController().getCurrentDestination().getId());
        a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/file?eid=abc")));
        assertEquals(R.id.nav_transcript, a.getNavController().getCurrentDestination().getId());
        assertEquals("abc", a.getNavController().getCurrentBackStackEntry().getArguments().getString("id"));
        a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/all")));
        assertEquals(R.id.nav_list_all, a.getNavController().getCurrentDestination().getId());
    }

    @Test
    public void sharedAudioGoesToTheListAsMediaUri() {
        // The shared stream is read back as the mediaUri argument of the all-notes entry on the
        // back stack, looked up by destination id rather than as the current screen.
        Uri media = Uri.parse("content://media/external/audio/media/7");
        MainActivity a = Flows.startMain(new Intent(Intent.ACTION_SEND).setType("audio/mp4").putExtra(Intent.EXTRA_STREAM, media));
        assertEquals(media.toString(), a.getNavController().getBackStackEntry(R.id.nav_list_all).getArguments().getString("mediaUri"));
    }
}
