/*
 * Tests sign-in. Flows.signIn goes through Google sign-in and the server login, after which the
 * account token, the profile, a matching server-side account, and later the quota and avatar all
 * exist, and MainActivity is the next screen. The second test drives the button's sign-in request
 * by hand and answers it with an account built from a parcel whose id token the login refuses. It
 * then checks that a network toast appears and that no screen follows.
 */
package tw.welvivel.Yating.Transcriber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.TestServer;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;

/** Google sign-in (stand-in) → PATCH api/v2/user/login → token, profile, quota, avatar → main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInLogsInKeepsAccountAndOpensMainScreen() {
        Intent next = Flows.signIn();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(ASRAccountManager.INSTANCE.getAccountToken());
        assertEquals("local.user@localhost", ASRAccountManager.INSTANCE.getProfile().getEmail());
        // The server keeps a list of accounts, and finding the email in it shows that the login
        // request reached the server.
        assertNotNull(TestServer.get().accounts().stream().filter(a -> a.email.equals("local.user@localhost")).findFirst().orElse(null));
        // Quota and avatar are loaded after sign-in rather than during it, so they are polled
        // until they are non-null.
        Flows.waitFor(() -> ASRAccountManager.INSTANCE.getQuota().getValue() != null);
        Flows.waitFor(() -> ASRAccountManager.INSTANCE.getAvatarBitmap().getValue() != null);
    }

    @Test
    public void rejectedLoginShowsNetworkToastAndStays() {
        Flows.signOut();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TextView policy = activity.findViewById(R.id.sign_in_text_policy);
        // The policy text must have both URL spans and LinkMovementMethod for its links to respond
        // to taps.
        assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(((android.text.Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class).length > 0);
        activity.findViewById(R.id.sign_in_button).performClick();
        // The click starts an activity for result. The following read empties the plain
        // started-activity queue as well, so the null check at the end sees only activities
        // started after the result arrives.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        // Builds a GoogleSignInAccount from a parcel holding a single JSON string; the idToken
        // "not-a-token" is what the login rejects.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("{\"id\":\"x\",\"email\":\"x@localhost\",\"displayName\":\"X\",\"idToken\":\"not-a-token\"}");
        parcel.setDataPosition(0);
        GoogleSignInAccount forged = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        // -1 is Activity.RESULT_OK, and the account is passed in the googleSignInAccount extra of
        // the result intent.
        shadowOf(activity).receiveResult(request.intent, -1, new Intent().putExtra("googleSignInAccount", forged));
        // The toast appears only after the login call has answered, so the test polls for it
        // before comparing its text.
        Flows.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.toast_check_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
