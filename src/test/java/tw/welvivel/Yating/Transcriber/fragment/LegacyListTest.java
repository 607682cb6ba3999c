/*
 * Tests the legacy notes list, opened from the drawer, against a Room-format database file that
 * makeDatabase writes under ROOT on external storage. Before each test the shared
 * Utils.legacyNoteViewModel is cleared and legacy storage is switched on. openLegacyList signs in,
 * opens MainActivity, taps the Legacy entry, grants storage and waits for the list. After that,
 * row, text, click and firstEditText read and drive the views, and model() reads the shared view
 * model. The tests cover ordering, text and audio sharing, starring, deleting, editing an open
 * note, recreation, the back stack, and migrating folder notes for old stored version codes.
 */
package tw.welvivel.Yating.Transcriber.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.notes.Note;
import app.notes.NoteViewModel;
import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.manager.RecordingAudio;
import tw.welvivel.Yating.Transcriber.utils.Utils;

/** From the drawer: the legacy list, a note's screen, share, delete, and the folder migration. */
@RunWith(RobolectricTestRunner.class)
public class LegacyListTest {
    /**
     * Reassigned before each test from the current external storage directory. Note folders, the
     * database file and copies are all found relative to it.
     */
    public static File ROOT;
    /**
     * Both permissions are granted to the application and also reported as granted in the
     * permission result, since either alone may not let the list open.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void cleanStorage() {
        ROOT = new File(Environment.getExternalStorageDirectory(), "Yating/Transcriber");
        // Once cleared, model() stays null until the legacy list builds a new view model, which
        // the migration test waits for.
        Utils.legacyNoteViewModel = null;
        ShadowEnvironment.setIsExternalStorageLegacy(true);
    }

    /** A version 2 file with three notes, each in a folder named by its title as migrated notes are, and the stored version code. */
    public static void makeDatabase(int versionCode) {
        ROOT.mkdirs();
        // The four tables and the room_master_table row are written by hand in the layout the
        // app's Room database opens, and setVersion(2) sets the file's schema version.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(ROOT, "note_database.db"), null);
        db.execSQL("CREATE TABLE `Note` (`rowid` INTEGER NOT NULL, `title` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `last_modified_time` INTEGER NOT NULL, `content` TEXT NOT NULL, `duration` INTEGER NOT NULL, `important` INTEGER NOT NULL, `note_id` TEXT NOT NULL, `from_file` INTEGER NOT NULL, `audio_file_path` TEXT NOT NULL, `note_folder_path` TEXT NOT NULL, `share_audio_file_path` TEXT NOT NULL, PRIMARY KEY(`rowid`))");
        db.execSQL("CREATE TABLE `AppInfo` (`dummy` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, PRIMARY KEY(`dummy`))");
        db.execSQL("CREATE TABLE `ExternalFileInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT INTO room_master_table VALUES(42, 'e6be0a71db16cf0194c50e78e0a09f01')");
        // Each row holds rowid, title, a time used for both create_time and last_modified_time,
        // and the important flag. Sorting important first and then newest gives starred (500,
        // important), new (3000), old (1000), which the tests find at positions 1, 2 and 3.
        Object[][] rows = {{1, "old", 1000L, 0}, {2, "starred", 500L, 1}, {3, "new", 3000L, 0}};
        for (Object[] r : rows) {
            File folder = new File(ROOT, (String) r[1]);
            folder.mkdirs();
            // audio_file_path points to audio.pcm in the note's folder, which exists only where a
            // test calls writePcm. share_audio_file_path starts empty, so the first audio share
            // has to compress.
            db.execSQL("INSERT INTO Note VALUES(?, ?, ?, ?, 'text of ' || ?, 64, ?, 'k', 0, ?, ?, '')",
                    new Object[]{r[0], r[1], r[2], r[2], r[1], r[3], new File(folder, "audio.pcm").getPath(), folder.getPath()});
        }
        // The stored version code decides migration: 11 migrates folder notes and stores 22, while
        // 12 and 22 leave folders alone.
        db.execSQL("INSERT INTO AppInfo VALUES(0, ?)", new Object[]{versionCode});
        db.setVersion(2);
        db.close();
    }

    /** Two seconds of a tone as 16 kHz 16-bit mono PCM. */
    public static void writePcm(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The two-second length is where the duration of 2 comes from, both in saved notes and
            // in migrated ones.
            out.write(RecordingAudio.pcm(440, 2));
        }
    }

    @After
    public void closeScreens() {
        Flows.closeScreens();
    }

    /** The drawer's Legacy item asks for storage (request 1337); once granted the list opens. */
    static MainActivity openLegacyList() {
        // Flows.signIn returns the intent that opens MainActivity, and startMain launches a screen
        // with it.
        MainActivity activity = Flows.startMain(Flows.signIn());
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_list_legacy, 0);
        assertEquals(1337, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric does not answer permission requests by itself, so the grant is applied and
        // the result delivered by hand with the same request code.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1337, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Four adapter items: position 0 is not one of the notes, and the three notes sit at
        // positions 1 to 3.
        Flows.waitFor(() -> activity.findViewById(R.id.note_list) != null
                && ((RecyclerView) activity.findViewById(R.id.note_list)).getAdapter().getItemCount() == 4);
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return activity;
    }

    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.note_list);
        // Measuring and laying the list out at 1000×4000 binds its view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        // Idling runs work the click posted to the main looper, such as showing a dialog, before
        // the caller reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        EditText found = null;
        // Searches depth first and stops at the first EditText found; returns null when the tree
        // has none.
        for (int i = 0; i < group.getChildCount() && found == null; i++) found = firstEditText(group.getChildAt(i));
        return found;
    }

    static NoteViewModel model() {
        return Utils.legacyNoteViewModel;
    }

    @Test
    public void drawerShowsLegacyOnlyWithTheFileOnLegacyStorage() {
        Intent main = Flows.signIn();
        // The same intent is started three times: with no file the entry is hidden, with the file
        // but without legacy storage it is still hidden, and with both it is shown.
        assertNull(((NavigationView) Flows.startMain(main).findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_list_legacy));
        makeDatabase(22);
        ShadowEnvironment.setIsExternalStorageLegacy(false);
        assertNull(((NavigationView) Flows.startMain(main).findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_list_legacy));
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        assertNotNull(((NavigationView) Flows.startMain(main).findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_list_legacy));
    }

    @Test
    public void listsImportantFirstThenNewestSharesTextTogglesAndDeletes() throws Exception {
        makeDatabase(12);
        // Version 12 is past the migration: a folder note is not taken in.
        File folder = new File(ROOT, "folder note");
        folder.mkdirs();
        Files.write(new File(folder, "text.txt").toPath(), "old text".getBytes("UTF-8"));
        writePcm(new File(folder, "audio.pcm"));
        MainActivity activity = openLegacyList();
        View starred = row(activity, 1);
        assertEquals("starred", text(starred, R.id.note_title));
        assertEquals("text of starred", text(starred, R.id.note_brief));
        assertEquals(Utils.formatDuration(64, false), text(starred, R.id.note_duration));
        // The date column shows the relative form of the note's time, 500 for starred.
        assertEquals(Utils.formatRelativeTime(500L), text(starred, R.id.note_date));
        assertEquals("new", text(row(activity, 2), R.id.note_title));
        assertEquals("old", text(row(activity, 3), R.id.note_title));

        click(row(activity, 2).findViewById(R.id.share_tab));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("new\n" + activity.getString(R.string.duration) + ": " + Utils.formatDuration(64, false) + "\n"
                + Utils.formatDateTime(3000L) + "\n\ntext of new", send.getStringExtra(Intent.EXTRA_TEXT));

        // Starring old (1000) puts it next to starred (500) among the important notes, and since
        // it is newer it moves up to position 1.
        click(row(activity, 3).findViewById(R.id.important_tab));
        Flows.waitFor(() -> "old".equals(text(row(activity, 1), R.id.note_title)));
        assertTrue(model().findNoteById(1).blImportant);

        // After the star, the order is old, starred, new, so position 3 is now "new" (rowid 3).
        // Deleting it removes the row and its folder under ROOT.
        click(row(activity, 3).findViewById(R.id.delete_tab));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flows.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.note_list)).getAdapter().getItemCount() == 3);
        assertNull(model().findNoteById(3));
        assertFalse(new File(ROOT, "new").exists());
        // Deleting a note leaves the stored version code 12 unchanged.
        assertEquals(12, model().appInfoLiveData.getValue().get(0).versionCode);
    }

    @Test
    public void openedNotePlaysItsAudioRenamesAndSavesOnLeaving() throws Exception {
        makeDatabase(22);
        writePcm(new File(ROOT, "new/audio.pcm"));
        MainActivity activity = openLegacyList();
        // Position 2 is "new", rowid 3, whose audio.pcm has just been written; that is why the
        // play button is enabled.
        click(row(activity, 2).findViewById(R.id.note_info_block));
        Flows.waitFor(() -> activity.findViewById(R.id.text_note) != null);
        EditText text = activity.findViewById(R.id.text_note);
        assertEquals("text of new", text.getText().toString());
        ToggleButton play = activity.findViewById(R.id.control_panel).findViewById(R.id.btn_play);
        assertTrue(play.isEnabled());
        // It plays the note's audio.pcm to the end, then stops and rewinds.
        play.performClick();
        assertTrue(play.isChecked());
        Flows.waitFor(() -> !play.isChecked());
        click(activity.findViewById(R.id.btn_go_bottom));

        // Tapping the toolbar opens the rename dialog. firstEditText finds its input by walking
        // the dialog's views instead of using an id.
        click(activity.getToolbar());
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = firstEditText(rename.getWindow().getDecorView());
        input.setText("renamed");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("renamed", activity.getToolbar().getTitle().toString());

        // Leaving with back saves the title, the edited content and a duration of 2 taken from the
        // two-second recording, in place of the stored 64.
        text.append(" and more");
        activity.getOnBackPressedDispatcher().onBackPressed();
        Flows.waitFor(() -> activity.findViewById(R.id.note_list) != null);
        Note saved = model().findNoteById(3);
        assertEquals("renamed", saved.title);
        assertEquals("text of new and more", saved.content);
        assertEquals(2, saved.duration);
    }

    /** A rotation with a note open brings the note back, and a tap on its title still offers the rename. */
    @Test
    public void anOpenedNoteComesBackAfterARotation() throws Exception {
        makeDatabase(22);
        MainActivity before = openLegacyList();
        click(row(before, 2).findViewById(R.id.note_info_block));
        Flows.waitFor(() -> before.findViewById(R.id.text_note) != null);
        // The last controller in Flows.started drives the current screen, and recreate on it
        // rebuilds the activity the way a rotation does.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Flows.started.get(Flows.started.size() - 1);
        screen.recreate();
        MainActivity activity = screen.get();
        Flows.waitFor(() -> activity.findViewById(R.id.text_note) != null);
        click(activity.getToolbar());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOpenedNoteShownAgainFromTheBackStackShowsItsText() throws Exception {
        makeDatabase(22);
        MainActivity activity = openLegacyList();
        click(row(activity, 2).findViewById(R.id.note_info_block));
        Flows.waitFor(() -> activity.findViewById(R.id.text_note) != null);
        // Going to the user page removes the note's views. Popping back must rebuild them with the
        // note's text, and typing there must still be what leaving saves.
        activity.getNavController().navigate(R.id.nav_user_page);
        Flows.waitFor(() -> activity.findViewById(R.id.text_note) == null);
        activity.getNavController().popBackStack();
        Flows.waitFor(() -> activity.findViewById(R.id.text_note) != null);
        EditText text = activity.findViewById(R.id.text_note);
        assertEquals("text of new", text.getText().toString());
        // what is typed on the screen shown again is what leaving saves
        text.append(" and more");
        activity.getOnBackPressedDispatcher().onBackPressed();
        Flows.waitFor(() -> activity.findViewById(R.id.note_list) != null);
        assertEquals("text of new and more", model().findNoteById(3).content);
    }

    @Test
    public void aListRestoredBehindTheUserPageClosesWithItsScreen() throws Exception {
        makeDatabase(22);
        MainActivity activity = openLegacyList();
        activity.getNavController().navigate(R.id.nav_user_page);
        Flows.waitFor(() -> activity.findViewById(R.id.note_list) == null);
        // a rotation restores the list behind the user page without its view; leaving then destroys it
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Flows.started.remove(Flows.started.size() - 1);
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
        assertTrue(screen.get().isDestroyed());
    }

    @Test
    public void shareAudioCompressesOnceThenReusesTheNewerCopy() throws Exception {
        makeDatabase(22);
        File pcm = new File(ROOT, "new/audio.pcm");
        writePcm(pcm);
        // Sets the recording's time a minute in the past, so the compressed copy made now is newer
        // and the second share reuses it.
        pcm.setLastModified(System.currentTimeMillis() - 60_000);
        MainActivity activity = openLegacyList();
        click(row(activity, 2).findViewById(R.id.share_tab));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Flows.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The compressed copy goes to the external cache at legacy/<title>/<title>.m4a, and the
        // note's sharedAudioFilePath is set to it.
        File copy = new File(activity.getExternalCacheDir(), "legacy/new/new.m4a");
        assertTrue(copy.length() > 0);
        assertEquals(copy.getCanonicalPath(), new File(model().findNoteById(3).sharedAudioFilePath).getCanonicalPath());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's FileProvider authority with read permission granted
        // to the receiver.
        assertEquals("tw.welvivel.Yating.Transcriber.fileprovider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A copy newer than the recording is shared again without compressing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(row(activity, 2).findViewById(R.id.share_tab));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Only the share choice dialog is added this time; the absence of a further dialog shows
        // that no compression ran.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void versionElevenOrLessMigratesFolderNotesAndStores22() throws Exception {
        // Stored version 11 makes opening the list migrate this folder into a note. The folder
        // name becomes the title, text.txt the content, .id the noteId, star.star the important
        // flag, and the PCM file a duration of 2. Its id is 4, after the three rows.
        makeDatabase(11);
        File folder = new File(ROOT, "會議 0312");
        folder.mkdirs();
        Files.write(new File(folder, "text.txt").toPath(), "old text".getBytes("UTF-8"));
        Files.write(new File(folder, ".id").toPath(), "key-0312".getBytes("UTF-8"));
        writePcm(new File(folder, "audio.pcm"));
        new File(folder, "star.star").createNewFile();
        MainActivity activity = Flows.startMain(Flows.signIn());
        // Storage is granted before the entry is tapped, so the list opens without a permission
        // result being delivered.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_list_legacy, 0);
        // Migration ends by storing version code 22, so that value is the signal that folder notes
        // have been taken in.
        Flows.waitFor(() -> model() != null && model().appInfoLiveData.getValue() != null
                && !model().appInfoLiveData.getValue().isEmpty() && model().appInfoLiveData.getValue().get(0).versionCode == 22);
        Flows.waitFor(() -> model().notesLiveData.getValue().size() == 4);
        Note note = model().notesLiveData.getValue().get(0);
        assertEquals("會議 0312", note.title);
        assertEquals("old text", note.content);
        assertEquals("key-0312", note.noteId);
        assertTrue(note.blImportant);
        assertEquals(2, note.duration);
        assertEquals(4, note.id);
        // Looks through every dialog shown for a progress title reading the migrate_data text,
        // since the progress dialog may already be dismissed.
        boolean progressShown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.progress_title);
            progressShown |= title != null && title.getText().toString().equals(activity.getString(R.string.migrate_data));
        }
        assertTrue(progressShown);
    }
}
