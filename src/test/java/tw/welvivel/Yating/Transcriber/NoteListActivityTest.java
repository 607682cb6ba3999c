/*
 * Robolectric tests that drive NoteListActivity through its list rows, menus and dialogs, then
 * check the results in the shared NoteViewModel, in the files under LegacyListTest.ROOT, in
 * started intents and in EventBus traffic. Each test that needs the activity builds it with
 * start(rows), which waits until the model's notes and version have loaded and the adapter holds
 * the expected count. The helpers row, title and click then lay out, read and tap rows. setUp
 * registers the test object on EventBus so onCommand collects each YatingAsrCommand posted during
 * a test, and tearDown unregisters it and destroys any service or activity still running. The
 * media tests register extractor tracks, decoders and the Picked provider with Robolectric's
 * shadows before anything opens a file.
 */
package tw.welvivel.Yating.Transcriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.notes.Note;
import tw.welvivel.Yating.Controller.Asr.FileDataGetter;
import tw.welvivel.Yating.Controller.Asr.YatingAsrCommand;
import tw.welvivel.Yating.Controller.Asr.YatingAsrDefine;
import tw.welvivel.Yating.Controller.Asr.YatingAsrState;
import tw.welvivel.Yating.Transcriber.Database.ExternalFileInfo;
import tw.welvivel.Yating.Transcriber.Database.NoteViewModel;
import tw.welvivel.Yating.Transcriber.Service.AsrService;
import tw.welvivel.Yating.Transcriber.Survey.UserSurvey;
import tw.welvivel.Yating.Transcriber.Utils.Utils;
import tw.welvivel.Yating.Transcriber.fragment.LegacyListTest;

/** The older notes list started by explicit intent, on the database the legacy list reads. */
@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest {
    /**
     * Kept so tearDown can pause, stop and destroy the activity; it stays null in a test that
     * never calls start.
     */
    private ActivityController<NoteListActivity> controller;
    /**
     * Set only by the transcription test, which nulls it after destroying the service early so
     * tearDown does not destroy it a second time.
     */
    private ServiceController<AsrService> service;
    /**
     * Every YatingAsrCommand posted on the default EventBus while this object is registered, in
     * posting order; the cancel test clears it just before the click whose command it checks.
     */
    private final List<YatingAsrCommand> commands = new ArrayList<>();

    /**
     * EventBus calls this for each posted YatingAsrCommand once setUp has registered the test
     * object.
     */
    @Subscribe
    public void onCommand(YatingAsrCommand command) {
        commands.add(command);
    }

    @Before
    public void setUp() {
        // Points the legacy root at Yating/Transcriber under external storage before any activity
        // starts, so the database, the note folders and the shared copies the tests check all live
        // there.
        LegacyListTest.ROOT = new File(Environment.getExternalStorageDirectory(), "Yating/Transcriber");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering before anything is destroyed keeps commands posted while the service and
        // activity shut down out of the list.
        EventBus.getDefault().unregister(this);
        if (service != null) service.destroy();
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * The rows count includes the card the adapter keeps at position 0, so a database with three
     * notes needs start(4) and an empty one start(1).
     */
    private NoteListActivity start(int rows) {
        controller = Robolectric.buildActivity(NoteListActivity.class).setup();
        NoteListActivity activity = controller.get();
        // The adapter holds its card before the notes load, so both first results are awaited too.
        Flows.waitFor(() -> model().getAllNote().getValue() != null && model().getVersion().getValue() != null
                && list(activity).getAdapter().getItemCount() == rows);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.note_list);
    }

    /**
     * A RecyclerView only creates view holders once it is measured and laid out; the 1000 by 4000
     * box is tall enough for every row these tests touch, otherwise
     * findViewHolderForAdapterPosition would return null and itemView would throw.
     */
    private static View row(Activity activity, int position) {
        list(activity).measure(0, 0);
        list(activity).layout(0, 0, 1000, 4000);
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.note_title)).getText().toString();
    }

    /**
     * Idling the main looper after the click runs whatever the handler posted, such as showing a
     * dialog or a toast, before the next assertion looks for it.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The latest shown dialog, cast because the activity's dialogs here are AppCompat
     * AlertDialogs; message() reads its android.R.id.message text.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The model is the single instance held by Utils, so the tests read and write the same data
     * the activity displays.
     */
    private static NoteViewModel model() {
        return Utils.INSTANCE.getNoteModel();
    }

    @Test
    public void listsImportantFirstThenNewestSharesTextTogglesAndDeletes() {
        // A version-22 database holds three notes: with the card at position 0, "starred" comes
        // first because it is important, then "new" ahead of "old".
        LegacyListTest.makeDatabase(22);
        NoteListActivity activity = start(4);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_style).getVisibility());
        assertEquals("starred", title(activity, 1));
        assertEquals("new", title(activity, 2));
        assertEquals("old", title(activity, 3));

        // Sharing the "new" row opens a list whose item 1 is the text option; the started chooser
        // carries the real ACTION_SEND intent in EXTRA_INTENT.
        click(row(activity, 2).findViewById(R.id.share_tab));
        dialog().getListView().performItemClick(null, 1, 1);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text is the title, a duration line (64 seconds shown as 00:01:04), the date
        // formatted from 3000 ms, a blank line, then the note's content.
        assertEquals("new\n" + activity.getString(R.string.duration) + ": 00:01:04\n" + Utils.INSTANCE.getDateString(3000L, null)
                + "\n\ntext of new", send.getStringExtra(Intent.EXTRA_TEXT));

        // Starring "old" makes it important too and it moves to position 1, ahead of "starred";
        // note id 1 is "old".
        click(row(activity, 3).findViewById(R.id.important_tab));
        Flows.waitFor(() -> "old".equals(title(activity, 1)));
        assertTrue(model().getNoteById(1).blImportant);

        // After that reorder position 3 holds "new" (id 3), and confirming the delete removes its
        // row, its database entry and its folder under ROOT.
        click(row(activity, 3).findViewById(R.id.delete_tab));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flows.waitFor(() -> list(activity).getAdapter().getItemCount() == 3);
        assertNull(model().getNoteById(3));
        assertFalse(new File(LegacyListTest.ROOT, "new").exists());
    }

    @Test
    public void emptyCardAddsANoteOpensTheEditorAndTheStarRateIsLogged() {
        // With no notes the list holds only the card and the empty hint is visible.
        NoteListActivity activity = start(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_style).getVisibility());
        // Tapping the hint creates note 0 right away, titled with the note_book string plus a
        // hyphen, and opens NoteEditorActivity for result with note_id 0 and is_new_note set; the
        // hint then hides.
        click(activity.findViewById(R.id.empty_style));
        Flows.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NoteEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("note_id", -1));
        assertTrue(editor.getBooleanExtra("is_new_note", false));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_style).getVisibility());
        assertTrue(model().getNoteById(0).title.startsWith(activity.getString(R.string.note_book) + "-"));

        // A RESULT_OK from the editor brings up the star-rate dialog, and sending it stores a
        // StarRate holding the chosen 4 stars in the yt_trans_star_rate collection.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("note_id", 0));
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.star_rate)).setRating(4);
        click(rate.findViewById(R.id.btn_send_star_rate));
        Object logged = FirebaseFirestore.getInstance().collections.get("yt_trans_star_rate").values().iterator().next();
        assertEquals(4, ((tw.welvivel.Yating.Transcriber.Utils.StarRate) logged).getStar());
    }

    @Test
    public void shareAudioCompressesOnceThenReusesTheNewerCopy() throws Exception {
        LegacyListTest.makeDatabase(22);
        File pcm = new File(LegacyListTest.ROOT, "new/audio.pcm");
        LegacyListTest.writePcm(pcm);
        // Backdating the recording by a minute makes the m4a produced during the test newer than
        // audio.pcm, which is what lets the second share reuse it.
        pcm.setLastModified(System.currentTimeMillis() - 60_000);
        NoteListActivity activity = start(4);
        click(row(activity, 2).findViewById(R.id.share_tab));
        // Item 0 of the share list is the audio option; compression finishes asynchronously, so
        // the test waits until the chooser has been started.
        dialog().getListView().performItemClick(null, 0, 0);
        Flows.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mp4a-latm", send.getType());
        // The audio leaves as a content Uri under the app's own provider authority, and the copy's
        // canonical path is recorded on note 3 as sharedAudioFilePath.
        assertEquals("tw.welvivel.Yating.Transcriber.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        File copy = new File(LegacyListTest.ROOT, "new/new.m4a");
        assertTrue(copy.length() > 0);
        assertEquals(copy.getCanonicalPath(), model().getNoteById(3).sharedAudioFilePath);

        // A copy newer than the recording is shared again without the compression dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(row(activity, 2).findViewById(R.id.share_tab));
        dialog().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Only the share list itself was added, so exactly one more dialog was shown and no
        // compression progress dialog appeared.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void selectFileQuotaIsThreeFilesIn30Days() {
        NoteListActivity activity = start(1);
        // First call: the one stored record is 31 days old and does not count, so the rule message
        // shows 30 days and 3 files. After two records the remaining message shows 1 (3 minus 2),
        // and after the third the no-quota message appears with a Close button instead of Select
        // file.
        String[] expected = {
                activity.getString(R.string.select_file_dlg_message).replace("{0}", "30").replace("{1}", "3").replace("{2}", "30"),
                activity.getString(R.string.select_file_remain_dlg_message).replace("{0}", "1"),
                activity.getString(R.string.select_file_not_quota).replace("{0}", "30").replace("{1}", "3")};
        // A record older than 30 days does not count.
        model().insertExternalFile(new ExternalFileInfo(0, System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
        // Records added after the i-th dialog: 2, then 1, then none, bringing the counted total to
        // 2 and then 3.
        int[] use = {2, 1, 0};
        for (int i = 0; i < 3; i++) {
            shadowOf(activity).clickMenuItem(R.id.select_file_option);
            assertEquals(expected[i], message());
            assertEquals(activity.getString(i < 2 ? R.string.select_file : R.string.close),
                    dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            for (int k = 0; k < use[i]; k++) model().insertExternalFile(new ExternalFileInfo());
        }
    }

    /** The picker's provider: its _data column holds the file's path. */
    public static class Picked extends ContentProvider {
        /**
         * Value put in the _data column; each test sets it before registering the provider under
         * the picked.audio authority.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and sort order and always answers one row holding
         * path, so every picked.audio Uri resolves to that file.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri u) { return "audio/raw"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Picks a file: the menu's dialog, the picker's result for a content Uri whose file lasts millis. */
    private Uri pick(NoteListActivity activity, String name, long millis) {
        Uri uri = Uri.parse("content://picked.audio/" + name);
        // The duration is registered against the Uri itself, which is where the activity reads the
        // picked file's length; a Uri with no entry is rejected as not audio, as the next test
        // shows.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        // Confirming the select-file dialog starts ACTION_GET_CONTENT for result, and the picked
        // Uri comes back as that result.
        shadowOf(activity).clickMenuItem(R.id.select_file_option);
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent get = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(activity).receiveResult(get, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    @Test
    public void aPickedFileWithNoDurationEntryIsNotAudio() {
        // No duration is ever registered for this Uri, so the activity shows the not-audio toast
        // and starts no service.
        Picked.path = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "notes.txt").getPath();
        Robolectric.setupContentProvider(Picked.class, "picked.audio");
        NoteListActivity activity = start(1);
        shadowOf(activity).clickMenuItem(R.id.select_file_option);
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent get = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked.audio/notes")));
        assertEquals(activity.getString(R.string.not_audio_file_duration), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    /** Robolectric's MediaCodec gives no per-buffer output format; the codec's output format stands for it. */
    @Implements(MediaCodec.class)
    public static class CodecShadow extends ShadowMediaCodec {
        @Implementation
        protected MediaFormat getOutputFormat(int index) {
            return getOutputFormat();
        }
    }

    @Test
    @Config(shadows = CodecShadow.class)
    public void transcribesAFileUpTo30MinutesThroughAsrServiceAndCancels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File audio = new File(context.getExternalFilesDir(null), "talk.raw");
        LegacyListTest.writePcm(audio);
        Picked.path = audio.getPath();
        Robolectric.setupContentProvider(Picked.class, "picked.audio");
        // The file decodes as 16 kHz mono PCM through a pass-through decoder.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 16000, 1);
        // The track is keyed by canonical path, matching the path the service opens from the start
        // intent's extra.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio.getCanonicalPath()), format, Files.readAllBytes(audio.toPath()));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("pcm.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        // The decoder copies each input buffer to its output unchanged, so the decoded samples are
        // the file's own bytes.
        ShadowMediaCodec.addDecoder("pcm.decoder", new ShadowMediaCodec.CodecConfig(3200, 3200, (in, out) -> out.put(in)));
        TestServer.get().olderAsrKey = context.getString(R.string.yating_asr_stand_in_key);
        NoteListActivity activity = start(1);

        // 1,801,000 ms is 1801 s, one second past 30 minutes, so the toast shows 30 and 00:30:01
        // and no service is started.
        pick(activity, "long", 1_801_000);
        assertEquals(activity.getString(R.string.exceed_max_audio_duration).replace("{0}", "30").replace("{1}", "00:30:01"),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());

        // 2000 ms passes the length check, and the activity starts AsrService with the file's path
        // in yating_asr_external_audio_file_path.
        pick(activity, "talk", 2000);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(audio.getPath(), start.getStringExtra("yating_asr_external_audio_file_path"));
        // The service is built from that very intent and its start command is run directly.
        service = Robolectric.buildService(AsrService.class, start).create().startCommand(0, 1);
        // A normal end of the file reports done, not an unreadable file: the note is made.
        Flows.waitFor(() -> model().getNoteById(0) != null);
        // The latest toast is still the over-limit one, so the accepted file raised no toast of
        // its own.
        assertEquals(activity.getString(R.string.exceed_max_audio_duration).replace("{0}", "30").replace("{1}", "00:30:01"),
                ShadowToast.getTextOfLatestToast());
        Note note = model().getNoteById(0);
        assertEquals("talk", note.title);
        assertTrue(note.blFromFile);
        assertFalse(note.content.isEmpty());
        // The note's folder is named after its id, 0, under ROOT and keeps the recording as
        // audio.pcm, while the tmp folder used during transcription is removed.
        File folder = new File(LegacyListTest.ROOT, "0");
        assertEquals(folder.getCanonicalPath(), note.noteFolderPath);
        assertTrue(new File(folder, "audio.pcm").length() > 0);
        assertFalse(new File(LegacyListTest.ROOT, "tmp").exists());
        boolean notified = false;
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notified |= activity.getString(R.string.notification_external_file_done_content).equals(n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertTrue(notified);
        // The finished transcription counts as one file toward the select-file quota.
        assertEquals(1, model().getExternalFileCount());

        // Cancel posts Asr_Stop; once the service reports Asr_Stopped no note is made.
        service.destroy();
        service = null;
        pick(activity, "other", 2000);
        assertNotNull(shadowOf(activity).getNextStartedService());
        commands.clear();
        // The negative button cancels: its first posted command is Asr_Stop, and the progress text
        // reads canceling until the stopped state arrives.
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(YatingAsrDefine.COMMAND.Asr_Stop, commands.get(0).getCommand());
        assertEquals(activity.getString(R.string.canceling), ((TextView) dialog().findViewById(R.id.progress_num)).getText().toString());
        EventBus.getDefault().post(new YatingAsrState(YatingAsrDefine.STATE.Asr_Stopped, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog().isShowing());
        assertFalse(new File(LegacyListTest.ROOT, "tmp").exists());
        // A cancelled file leaves the quota count at 1.
        assertEquals(1, model().getExternalFileCount());
    }

    /** A Vorbis decoder: it needs the track's headers (csd-0, csd-1) and refuses a format without them. */
    @Implements(MediaCodec.class)
    public static class VorbisCodecShadow extends CodecShadow {
        @Implementation
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
            // Configuration fails unless both csd-0 and csd-1 are among the keys; otherwise it
            // proceeds as the parent shadow does.
            if (!Arrays.asList(keys).containsAll(List.of("csd-0", "csd-1"))) throw new IllegalArgumentException("no Vorbis headers");
            super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
        }
    }

    /** A Vorbis file opens with its headers handed to the decoder; a track whose format the decoder refuses is not ready. */
    @Test
    @Config(shadows = VorbisCodecShadow.class)
    public void aVorbisFileOpensAndARefusedFormatIsNotReady() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaFormat plain = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_VORBIS, 16000, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("vorbis.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(plain).build()).build());
        ShadowMediaCodec.addDecoder("vorbis.decoder", new ShadowMediaCodec.CodecConfig(3200, 3200, (in, out) -> out.put(in)));
        File talk = new File(context.getExternalFilesDir(null), "talk.ogg");
        LegacyListTest.writePcm(talk);
        MediaFormat withHeaders = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_VORBIS, 16000, 1);
        // Only the presence of the two header keys matters to VorbisCodecShadow.
        withHeaders.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{1, 'v', 'o', 'r', 'b', 'i', 's'}));
        withHeaders.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{5, 'v', 'o', 'r', 'b', 'i', 's'}));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(talk.getCanonicalPath()), withHeaders, Files.readAllBytes(talk.toPath()));
        FileDataGetter getter = new FileDataGetter(talk.getPath());
        assertTrue(getter.isReady());
        getter.close();

        File bare = new File(context.getExternalFilesDir(null), "bare.ogg");
        LegacyListTest.writePcm(bare);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(bare.getCanonicalPath()), plain, Files.readAllBytes(bare.toPath()));
        // The bare track lacks the headers, so configuring its decoder throws in the shadow, yet
        // the constructor returns and the getter reports not ready.
        FileDataGetter refused = new FileDataGetter(bare.getPath());
        assertFalse(refused.isReady());
        refused.close();
    }

    @Test
    public void versionElevenOrLessMigratesFolderNotesWithAProgressDialog() throws Exception {
        // A version-11 database plus a folder note holding text.txt and audio.pcm; opening the
        // list migrates that folder into the database.
        LegacyListTest.makeDatabase(11);
        File folder = new File(LegacyListTest.ROOT, "會議 0312");
        folder.mkdirs();
        Files.write(new File(folder, "text.txt").toPath(), "old text".getBytes("UTF-8"));
        LegacyListTest.writePcm(new File(folder, "audio.pcm"));
        // The three stored notes, the card, and the migrated note once the list sees it.
        NoteListActivity activity = start(5);
        // The migration dialog is found among all shown dialogs by its progress_title text, since
        // it need not be the latest one.
        AlertDialog progress = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.progress_title);
            if (title != null && title.getText().toString().equals(activity.getString(R.string.migrate_data))) progress = (AlertDialog) d;
        }
        assertNotNull(progress);
        AlertDialog shown = progress;
        Flows.waitFor(() -> !shown.isShowing());
        // Once the dialog closes, the database file under ROOT records version 22 and holds a note
        // titled after the folder, with text.txt's content.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(LegacyListTest.ROOT, "note_database.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor version = db.rawQuery("SELECT version_code FROM AppInfo", null);
             Cursor note = db.rawQuery("SELECT content FROM Note WHERE title = ?", new String[]{"會議 0312"})) {
            assertTrue(version.moveToFirst() && note.moveToFirst());
            assertEquals(22, version.getInt(0));
            assertEquals("old text", note.getString(0));
        } finally {
            db.close();
        }
    }

    @Test
    public void surveyPromptAtItsThresholdAndTheAboutAndManualEntries() {
        LegacyListTest.makeDatabase(22);
        Context context = RuntimeEnvironment.getApplication();
        // A next-ask count of 0 means the first resume already reaches the threshold.
        Utils.INSTANCE.setNextUserSurveyAskCnt(context, 0);
        NoteListActivity activity = start(4);
        controller.pause().resume();
        assertEquals(activity.getString(R.string.survey_title), message());
        // After prompting, the next threshold moves to 6, and the positive button opens
        // UserSurvey.
        assertEquals(6, Utils.INSTANCE.getNextUserSurveyAskCnt(context));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(UserSurvey.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Below the next threshold nothing is asked.
        controller.pause().resume();
        assertFalse(dialog().isShowing());

        shadowOf(activity).clickMenuItem(R.id.about_option);
        // Each menu entry starts its activity by explicit component.
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.user_manual_option);
        assertEquals(ManualActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
