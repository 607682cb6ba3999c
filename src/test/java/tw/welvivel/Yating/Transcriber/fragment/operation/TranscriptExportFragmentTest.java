/*
 * Tests the export screen from end to end with Robolectric. openExport seeds one completed YouTube
 * transcript, opens the list and takes the card's Export tab, then waits for the preview text. The
 * tests then drive the real screen: file name, format tags, the detail switch, copying to the
 * clipboard, and writing to a document picked with ACTION_CREATE_DOCUMENT. Two tests reach the
 * export destination or TranscriptDataManager directly: one checks the request-id set after a
 * sign-out, the other the alert for a transcript the server lacks.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.export.TranscriptExportDetailSettingRow;
import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.fragment.list.ListSupport;
import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListFragment;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;

/** From a list card's Export tab: file name, SRT, an option off, Copy to the clipboard, Export to a picked document. */
@RunWith(RobolectricTestRunner.class)
public class TranscriptExportFragmentTest {
    /**
     * JUnit runs this after each test, pass or fail, so ListSupport's state does not carry into
     * the next test.
     */
    @After
    public void stop() {
        ListSupport.stop();
    }

    /** A new user with one completed transcript, its list card's Export tab taken, the preview shown. */
    private static TranscriptExportFragment openExport() throws Exception {
        Intent main = ListSupport.signIn();
        // Added before the activity opens, so the first list load already contains the transcript.
        ListSupport.addYoutube(1, true);
        MainActivity activity = ListSupport.open(main);
        TranscriptListFragment list = (TranscriptListFragment) ListSupport.current(activity);
        Flows.waitFor(() -> ListSupport.cards(list) == 1);
        ListSupport.tab(ListSupport.card(list, 0), R.string.export);
        TranscriptExportFragment export = (TranscriptExportFragment) ListSupport.current(activity);
        // "Segment 1" comes from the transcript's first sentence, so the preview has been built
        // from the fetched transcript.
        Flows.waitFor(() -> export.getPreviewText().getText().toString().contains("Segment 1"));
        return export;
    }

    @Test
    public void exportFromSwipeTabCopiesAndWritesSrt() throws Exception {
        TranscriptExportFragment export = openExport();
        MainActivity activity = (MainActivity) export.requireActivity();
        assertEquals(R.id.nav_export, activity.getNavController().getCurrentDestination().getId());
        EditText name = export.requireView().findViewById(R.id.export_filename_section_edit_text);
        name.setText("talk");
        // The Done editor action commits the typed name, which is later used as the document title
        // "talk.srt".
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The second format tag selects SRT, as the ".srt" extension in the document title
        // confirms.
        export.getTagContainer().getTagView(1).performClick();
        ViewGroup rows = export.requireView().findViewById(R.id.export_detail_section_rows);
        // SRT offers one detail row, matching the view model's single SPEAKER_NAME option for that
        // format.
        assertEquals(1, rows.getChildCount());
        ((TranscriptExportDetailSettingRow) rows.getChildAt(0)).getSwitch().performClick();
        String srt = export.getPreviewText().getText().toString();
        // The preview must start cue 1 with an hh:mm:ss,mmm time and carry no speaker prefix.
        assertTrue(srt, srt.contains("\n1\n00:00:00,") && !srt.contains(": Segment"));
        export.requireView().findViewById(R.id.export_preview_section_copy_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(srt, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Done asks for a document rather than writing directly, with type text/plain and the file
        // name plus the format's extension as title.
        export.requireView().findViewById(R.id.export_done_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals("text/plain", picker.intent.getType());
        assertEquals("talk.srt", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        // The file is created first so that the returned file Uri points at something writable.
        File file = new File(activity.getCacheDir(), "picked.srt");
        file.createNewFile();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The bytes written are the preview text in UTF-8, unchanged.
        assertEquals(srt, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(activity.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.nav_list_all, activity.getNavController().getCurrentDestination().getId());
    }

    /** The screen's view made again (as when it comes back from the back stack) shows the format tags and the preview. */
    @Test
    public void recreatedViewShowsTagsAndPreview() throws Exception {
        TranscriptExportFragment export = openExport();
        String preview = export.getPreviewText().getText().toString();
        // Detaching and attaching the same fragment destroys and rebuilds its view without
        // creating a new fragment.
        export.getParentFragmentManager().beginTransaction().detach(export).commitNow();
        export.getParentFragmentManager().beginTransaction().attach(export).commitNow();
        // Runs the work posted while the view was rebuilt before its views are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(preview, ((TextView) export.requireView().findViewById(R.id.export_preview_section_preview_text)).getText().toString());
        // Two format tags are rebuilt, TXT and SRT.
        assertEquals(2, ((co.lujun.androidtagview.TagContainerLayout) export.requireView().findViewById(R.id.export_format_section_tag_container)).getTags().size());
    }

    /** Signed out while the screen's transcript is fetched: the answer still ends the request, so the id may be asked for again. */
    @Test
    public void signOutDuringTheFetchEndsTheRequest() {
        ListSupport.signIn();
        // The id is put into the static transcriptRequestIds set while the fetch is in flight.
        TranscriptDataManager.INSTANCE.fetchTranscriptInfo("gone0001", null);
        Flows.signOut();
        // The id must leave the set even though the session ended before the answer came back.
        Flows.waitFor(() -> !TranscriptDataManager.transcriptRequestIds.contains("gone0001"));
    }

    /** A transcript the server no longer has: the "unavailable" alert, and confirming leaves the screen. */
    @Test
    public void unavailableTranscriptAlertsAndLeaves() {
        MainActivity activity = ListSupport.open(ListSupport.signIn());
        Bundle args = new Bundle();
        // An id the server does not know, so the fetch answers with an error.
        args.putString("id", "gone0000");
        activity.getNavController().navigate(R.id.nav_export, args);
        // The alert and its message view are null-checked before the text is compared, because
        // other dialogs may be the latest while the fetch runs.
        Flows.waitFor(() -> ListSupport.latestAlert() != null && ((TextView) ListSupport.latestAlert().findViewById(android.R.id.message)) != null
                && activity.getString(R.string.alert_transcript_unavailable).contentEquals(((TextView) ListSupport.latestAlert().findViewById(android.R.id.message)).getText()));
        ListSupport.confirm();
        // Confirming the alert navigates away from nav_export.
        assertFalse(activity.getNavController().getCurrentDestination().getId() == R.id.nav_export);
    }
}
