/*
 * Drives the user page of MainActivity under Robolectric and checks what it shows and does against
 * the test server's account data and the shared account and transcript managers. Every test first
 * calls openUserPage, which signs in, taps the drawer header and waits for the page. The tests
 * then find rows on the page with clickSection and read the navigation state with nav. Three cases
 * are covered: the profile, avatar and quota rows; the link rows that open the web view or the
 * report page; and logging out after a confirmation dialog.
 */
package tw.welvivel.Yating.Transcriber.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.TestServer;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.activity.SignInActivity;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.utils.Utils;

/** The user page from the drawer header: profile, avatar, quota, links and web pages, log out. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
    /**
     * Signs in through Flows and sets up MainActivity with the returned intent. It then taps the
     * drawer header and returns once the user page's email view exists.
     */
    static MainActivity openUserPage() {
        Intent main = Flows.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        activity.getNavHeader().performClick();
        // The page is reached through navigation, so the helper waits for its email view instead
        // of assuming it is present right after the click.
        Flows.waitFor(() -> activity.findViewById(R.id.user_page_email_text) != null);
        return activity;
    }

    /**
     * The tests use this controller both to read the current destination and to navigate up from
     * the web view.
     */
    static NavController nav(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /** Clicks the n-th section of a kind on the user page (links: 0 web, 1 FAQ, 2 report). */
    static void clickSection(MainActivity activity, Class<?> kind, int n) {
        // Rows are gathered depth-first in view-tree order, so n counts matching views as they
        // appear in the layout. An n beyond the count throws from get.
        java.util.List<View> rows = new java.util.ArrayList<>();
        collect(activity.findViewById(R.id.user_page_sectioned_linear_layout), kind, rows);
        rows.get(n).performClick();
    }

    /**
     * Recursion stops at a match, so a matching view nested inside another match is not gathered.
     * Views that neither match nor hold children are skipped.
     */
    static void collect(View view, Class<?> kind, java.util.List<View> rows) {
        if (kind.isInstance(view)) rows.add(view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), kind, rows);
    }

    @Test
    public void userPageShowsProfileAvatarQuotaAndFooter() {
        stubs.server.ReplacementServer server = TestServer.get();
        MainActivity activity = openUserPage();
        assertEquals(ASRAccountManager.INSTANCE.getProfile().getName(), ((TextView) activity.findViewById(R.id.user_page_name_text)).getText().toString());
        assertEquals(ASRAccountManager.INSTANCE.getProfile().getEmail(), ((TextView) activity.findViewById(R.id.user_page_email_text)).getText().toString());
        // The avatar is loaded after the page appears, so the test waits for a drawable instead of
        // reading the image at once.
        Flows.waitFor(() -> ((ImageView) activity.findViewById(R.id.user_page_avatar_image)).getDrawable() != null);
        TextView amount = activity.findViewById(R.id.section_quota_amount);
        Flows.waitFor(() -> amount.getText().length() > 0);
        // Finds the server account whose token list holds the current token. If none does, get
        // throws and the test fails. The expected quota text is that account's remaining minutes
        // followed by the suffix written in the code.
        int minutes = server.remainingMinutes(server.accounts().stream().filter(a -> a.tokens.contains(ASRAccountManager.INSTANCE.getAccountToken())).findFirst().get());
        assertEquals(minutes + " 分鐘", amount.getText().toString());
        // This is the first instant of the next month in UTC, in milliseconds.
        // withDayOfMonth(1).plusMonths(1) turns any day of December into day 1 of January of the
        // next year. The epoch seconds are then multiplied by 1000.
        long validUntil = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).plusMonths(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond() * 1000;
        // The expected text uses the 12-hour K pattern, which runs 0 to 11, in the default locale.
        // The AM/PM marker from Utils.getAmPm is appended, and the result is placed into the
        // page's string resource.
        assertEquals(activity.getString(R.string.user_expiration_date_text,
                        new SimpleDateFormat("yyyy/MM/dd K:mm", Locale.getDefault()).format(validUntil) + " " + Utils.getAmPm(validUntil)),
                ((TextView) activity.findViewById(R.id.section_quota_date)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.section_footer_text)).getText().length() > 0);
    }

    @Test
    public void linksOpenTheWebPagesWithTheTokenAndTheReportPage() {
        MainActivity activity = openUserPage();
        // Index 1 among the link rows is the FAQ link, which should open the web view.
        clickSection(activity, sections.LinkSectionView.class, 1);
        Flows.waitFor(() -> activity.findViewById(R.id.web_view) != null);
        WebView web = activity.findViewById(R.id.web_view);
        // The URL becomes readable only once loading starts, so the test waits for it before
        // comparing.
        Flows.waitFor(() -> web.getUrl() != null);
        assertEquals("http://127.0.0.1:18080/web/faq", web.getUrl());
        // The account token must be stored as a cookie for the server's host so the page loads as
        // the signed-in user.
        assertTrue(CookieManager.getInstance().getCookie("https://127.0.0.1/").contains("token=" + ASRAccountManager.INSTANCE.getAccountToken()));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Yating/InAppWebView"));
        // Pages of other hosts and the three web pages stay; another page of the API host closes the screen.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://accounts.example/login", false);
        // These calls go straight to the web view client the page installed, which tests its URL
        // handling without loading any page.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "http://127.0.0.1:18080/web/payment-history", false);
        assertEquals(R.id.nav_web_view, nav(activity).getCurrentDestination().getId());
        // A page of the API host outside the three web pages pops the web view, so the test waits
        // to be back on the user page.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "http://127.0.0.1:18080/api/v1/other", false);
        Flows.waitFor(() -> activity.findViewById(R.id.user_page_email_text) != null);

        clickSection(activity, sections.LinkSectionView.class, 0);
        Flows.waitFor(() -> activity.findViewById(R.id.web_view) != null && ((WebView) activity.findViewById(R.id.web_view)).getUrl() != null);
        assertEquals("http://127.0.0.1:18080/web/payment", ((WebView) activity.findViewById(R.id.web_view)).getUrl());
        // Returns to the user page so the next link row can be clicked.
        nav(activity).navigateUp();
        Flows.waitFor(() -> activity.findViewById(R.id.user_page_email_text) != null);

        clickSection(activity, sections.LinkSectionView.class, 2);
        Flows.waitFor(() -> nav(activity).getCurrentDestination().getId() == R.id.nav_report);
        // Idling the main looper lets the fragment transaction finish before the shown fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The shown fragment is the nav host's primary navigation child, not a fragment found by
        // id.
        androidx.fragment.app.Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof tw.welvivel.Yating.Transcriber.fragment.user.ReportFragment);
        assertNotNull(shown.getView());
    }

    @Test
    public void logOutClearsTokenCachesAndGoogleAccountAndReturnsToSignIn() {
        MainActivity activity = openUserPage();
        // The first button row opens a confirmation dialog rather than logging out at once.
        clickSection(activity, sections.ButtonSectionView.class, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still read it.
        Flows.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logging out must clear the token, the profile, the cached transcripts and the platform
        // sign-in account.
        assertNull(ASRAccountManager.INSTANCE.getAccountToken());
        assertNull(ASRAccountManager.INSTANCE.getProfile());
        assertTrue(TranscriptDataManager.INSTANCE.getTranscripts().getValue().isEmpty());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }
}
