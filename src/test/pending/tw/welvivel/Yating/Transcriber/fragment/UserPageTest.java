package tw.welvivel.Yating.Transcriber.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.activity.SignInActivity;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;

/** J21 and J22 from the drawer header: profile, quota, links, the web page's host check, log out. (Held until MainActivity compiles.) */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
    static MainActivity openUserPage() {
        Intent main = Flows.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        activity.getNavHeader().performClick();
        Flows.waitFor(() -> nav(activity).getCurrentDestination().getId() == R.id.nav_user_page);
        return activity;
    }

    static NavController nav(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @Test
    public void userPageShowsProfileAndQuotaAndOpensTheFaqOnTheWebHost() {
        MainActivity activity = openUserPage();
        assertEquals(ASRAccountManager.INSTANCE.getProfile().getEmail(),
                ((TextView) activity.findViewById(R.id.user_page_email_text)).getText().toString());
        Flows.waitFor(() -> ((TextView) activity.findViewById(R.id.section_quota_amount)).getText().length() > 0);
        assertTrue(((TextView) activity.findViewById(R.id.section_quota_date)).getText().toString().startsWith(
                activity.getString(R.string.user_expiration_date_text, "")));

        ((android.view.ViewGroup) activity.findViewById(R.id.section_link_title).getParent()).performClick();
        Flows.waitFor(() -> nav(activity).getCurrentDestination().getId() == R.id.nav_web_view);
        WebView web = activity.findViewById(R.id.web_view);
        Flows.waitFor(() -> web.getUrl() != null);
        assertTrue(CookieManager.getInstance().getCookie(web.getUrl()).contains("token=" + ASRAccountManager.INSTANCE.getAccountToken()));
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Yating/InAppWebView"));
        // A page of the API host that is none of the three web pages closes the screen.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "http://127.0.0.1:18080/api/v1/other", false);
        Flows.waitFor(() -> nav(activity).getCurrentDestination().getId() == R.id.nav_user_page);
    }

    @Test
    public void logOutClearsTokenAndCachesAndReturnsToSignIn() {
        MainActivity activity = openUserPage();
        activity.findViewById(R.id.section_button_title).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flows.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ASRAccountManager.INSTANCE.getAccountToken());
        assertTrue(TranscriptDataManager.transcripts.getValue().isEmpty());
    }
}
