/*
 * Drives the list screen's upload paths from end to end with Robolectric. ListSupport signs in,
 * opens MainActivity and reads what its server has stored. Flows.waitFor polls until the list or
 * the server reaches the expected state. The tests cover three ways in: a file picked through the
 * upload sheet, audio shared by another app as an ACTION_SEND intent, and a YouTube link typed
 * into the YouTube dialog. Each path ends with a card in the list.
 */
package tw.welvivel.Yating.Transcriber.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.welvivel.Yating.Transcriber.fragment.list.ListSupport.cards;
import static tw.welvivel.Yating.Transcriber.fragment.list.ListSupport.latestAlert;
import static tw.welvivel.Yating.Transcriber.fragment.list.ListSupport.pick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import api.ApiClient;
import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.fragment.dialog.youtube.YoutubeDialogFragment;

/** The upload sheet with the quota, a picked file, a file shared from another app, the purchase page, a YouTube link. */
@RunWith(RobolectricTestRunner.class)
public class TranscriptListUploadTest {
    /**
     * JUnit runs this after each test, pass or fail, so ListSupport's state does not carry into
     * the next test.
     */
    @After
    public void stop() {
        ListSupport.stop();
    }

    /** The sheet shows the quota; the picked file streams to the server behind the progress dialog and the list reloads; Buy opens its page. */
    @Test
    public void pickedFileUploadsAndListReloads() throws Exception {
        MainActivity activity = ListSupport.open(ListSupport.signIn());
        TranscriptListFragment list = (TranscriptListFragment) ListSupport.current(activity);
        // The sheet's title contains the quota, so the quota must have loaded before the sheet
        // opens.
        Flows.waitFor(() -> tw.welvivel.Yating.Transcriber.manager.ASRAccountManager.INSTANCE.getQuota().getValue() != null);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.option_upload));
        // The same figure and unit as the user page's quota row.
        assertTrue(((TextView) latestAlert().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()
                .contains(activity.getString(R.string.user_quota_minutes, String.valueOf(ListSupport.server.monthlyQuotaMinutes))));
        // The first sheet entry opens the system file picker, which the test answers itself.
        pick(0);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Starting an activity for a result also records it as a started activity. Popping it here
        // leaves the purchase page as the next started activity at the Buy step.
        shadowOf(activity).getNextStartedActivity();
        // Returns the test WAV as the picker's result, which starts the upload.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(ListSupport.wav()));
        // Captured right after the result, so this is the upload's progress dialog. It must be
        // closed once the list has reloaded.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        Flows.waitFor(() -> cards(list) == 1);
        assertFalse(progress.isShowing());
        // The server stored a duration of 3 for the test WAV, so the stored record is the uploaded
        // file.
        assertEquals(3, ListSupport.stored().get(0).duration);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.option_upload));
        // The third sheet entry is Buy, which opens the purchase URL from ApiClient.
        pick(2);
        assertEquals(ApiClient.INSTANCE.getPurchaseUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Audio shared from another app reaches the list as mediaUri and uploads the same way. */
    @Test
    public void sharedAudioUploads() throws Exception {
        ListSupport.signIn();
        // The shared stream arrives in the intent that opens MainActivity, so no sheet or picker
        // is involved.
        MainActivity activity = ListSupport.open(new Intent(Intent.ACTION_SEND).setType("audio/wav").putExtra(Intent.EXTRA_STREAM, ListSupport.wav()));
        TranscriptListFragment list = (TranscriptListFragment) ListSupport.current(activity);
        Flows.waitFor(() -> cards(list) == 1);
        assertEquals(3, ListSupport.stored().get(0).duration);
    }

    /** The link field loads the thumbnail from the local host, Upload posts the link; a pull refreshes the list with it. */
    @Test
    public void youtubeLinkUploads() throws Exception {
        MainActivity activity = ListSupport.open(ListSupport.signIn());
        TranscriptListFragment list = (TranscriptListFragment) ListSupport.current(activity);
        // Sets the server's processing step to a minute, far longer than the test's waits.
        ListSupport.server.processingStepMillis = 60_000;
        list.onOptionsItemSelected(new RoboMenuItem(R.id.option_upload));
        // The second sheet entry navigates to the YouTube dialog destination.
        pick(1);
        assertEquals(R.id.nav_dialog_youtube, activity.getNavController().getCurrentDestination().getId());
        // The dialog is found among the parent manager's fragments by type, because it is not the
        // list.
        YoutubeDialogFragment youtube = (YoutubeDialogFragment) list.getParentFragmentManager().getFragments().stream()
                .filter(f -> f instanceof YoutubeDialogFragment).findFirst().get();
        youtube.getUrlEditText().setText("https://www.youtube.com/watch?v=abcdefghijk");
        // The upload is only pressed after the thumbnail has arrived as a bitmap from the local
        // host.
        Flows.waitFor(() -> youtube.getPreviewImage().getDrawable() instanceof BitmapDrawable);
        youtube.getUploadButton().performClick();
        // Waits for both the stored record and the success alert, since the two come from
        // different steps.
        Flows.waitFor(() -> ListSupport.stored().size() == 1 && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(activity.getString(R.string.alert_upload_success_message), ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertEquals(R.id.nav_list_all, activity.getNavController().getCurrentDestination().getId());
        // The list does not show the new link until a pull refresh.
        ListSupport.pull(list);
        Flows.waitFor(() -> cards(list) == 1);
        // The display name is "YouTube " followed by the link's 11-character video id.
        assertEquals("YouTube abcdefghijk", ((TranscriptListViewModel.ListItem.TranscriptItem) ListSupport.items(list).get(0)).getTranscript().getMeta().getDisplayName());
    }
}
