/*
 * Checks, under Robolectric so that android.net.Uri works in a local test, how
 * AppLinkTarget.Companion.parse maps transcriber.local links: the list paths, a file link with or
 * without an eid, and an unknown path.
 */
package tw.welvivel.Yating.Transcriber.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLinkTargetTest {
    private static AppLinkTarget parse(String link) {
        return AppLinkTarget.Companion.parse(Uri.parse(link));
    }

    @Test
    public void listPathsOpenTheirLists() {
        // assertSame, not assertEquals, requires parse to hand back the singleton objects
        // themselves.
        assertSame(AppLinkTarget.ListAll.INSTANCE, parse("https://transcriber.local/all"));
        assertSame(AppLinkTarget.ListTrash.INSTANCE, parse("https://transcriber.local/deleted"));
    }

    @Test
    public void fileLinkTakesTheFirstEid() {
        assertEquals(new AppLinkTarget.Transcript("abc"), parse("https://transcriber.local/file?eid=abc&eid=def"));
    }

    @Test
    public void fileLinkWithoutEidAndUnknownPathsLaunchTheApp() {
        assertSame(AppLinkTarget.AppLaunch.INSTANCE, parse("https://transcriber.local/file"));
        assertSame(AppLinkTarget.AppLaunch.INSTANCE, parse("https://transcriber.local/other"));
    }
}
