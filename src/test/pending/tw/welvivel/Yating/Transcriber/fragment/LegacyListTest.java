package tw.welvivel.Yating.Transcriber.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.notes.NoteViewModel;
import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.utils.Utils;

/** J24 from the drawer: the legacy list's order, share text, delete, and the folder migration. (Held until MainActivity compiles.) */
@RunWith(RobolectricTestRunner.class)
public class LegacyListTest {
    static final File ROOT = new File(Environment.getExternalStorageDirectory(), "Yating/Transcriber");

    /** A version 2 file with three notes and the stored version code. */
    static void makeDatabase(int versionCode) {
        ROOT.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(ROOT, "note_database.db"), null);
        db.execSQL("CREATE TABLE `Note` (`rowid` INTEGER NOT NULL, `title` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `last_modified_time` INTEGER NOT NULL, `content` TEXT NOT NULL, `duration` INTEGER NOT NULL, `important` INTEGER NOT NULL, `note_id` TEXT NOT NULL, `from_file` INTEGER NOT NULL, `audio_file_path` TEXT NOT NULL, `note_folder_path` TEXT NOT NULL, `share_audio_file_path` TEXT NOT NULL, PRIMARY KEY(`rowid`))");
        db.execSQL("CREATE TABLE `AppInfo` (`dummy` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, PRIMARY KEY(`dummy`))");
        db.execSQL("CREATE TABLE `ExternalFileInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT INTO room_master_table VALUES(42, 'e6be0a71db16cf0194c50e78e0a09f01')");
        Object[][] rows = {{1, "old", 1000L, 0}, {2, "starred", 500L, 1}, {3, "new", 3000L, 0}};
        for (Object[] r : rows) {
            File folder = new File(ROOT, String.valueOf(r[0]));
            folder.mkdirs();
            db.execSQL("INSERT INTO Note VALUES(?, ?, ?, ?, 'text of ' || ?, 64, ?, 'k', 0, ?, ?, '')",
                    new Object[]{r[0], r[1], r[2], r[2], r[1], r[3], new File(folder, "audio.pcm").getPath(), folder.getPath()});
        }
        db.execSQL("INSERT INTO AppInfo VALUES(0, ?)", new Object[]{versionCode});
        db.setVersion(2);
        db.close();
    }

    static MainActivity openLegacyList() {
        Intent main = Flows.signIn();
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_list_legacy, 0);
        Flows.waitFor(() -> activity.findViewById(R.id.note_list) != null
                && ((RecyclerView) activity.findViewById(R.id.note_list)).getAdapter().getItemCount() == 4);
        return activity;
    }

    static String titleAt(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.note_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.note_title)).getText().toString();
    }

    @Test
    public void listsImportantFirstThenNewestSharesTextAndDeletes() {
        makeDatabase(22);
        MainActivity activity = openLegacyList();
        assertEquals("starred", titleAt(activity, 1));
        assertEquals("new", titleAt(activity, 2));
        assertEquals("old", titleAt(activity, 3));

        RecyclerView list = activity.findViewById(R.id.note_list);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.share_tab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().clickOnItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("new\n" + activity.getString(R.string.duration) + ": " + Utils.formatDuration(64, false) + "\n"
                + Utils.formatDateTime(3000L) + "\n\ntext of new", send.getStringExtra(Intent.EXTRA_TEXT));

        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.delete_tab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(-1).performClick();
        Flows.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(new File(ROOT, "1").exists());
    }

    @Test
    public void versionElevenOrLessMigratesFolderNotesAndStores22() throws Exception {
        makeDatabase(11);
        File folder = new File(ROOT, "會議 0312");
        folder.mkdirs();
        Files.write(new File(folder, "text.txt").toPath(), "old text".getBytes("UTF-8"));
        Files.write(new File(folder, "audio.pcm").toPath(), new byte[64000]);
        new File(folder, "star.star").createNewFile();
        MainActivity activity = openLegacyList();
        NoteViewModel model = Utils.callback;
        Flows.waitFor(() -> model.appInfoLiveData.getValue() != null && !model.appInfoLiveData.getValue().isEmpty()
                && model.appInfoLiveData.getValue().get(0).versionCode == 22);
        Flows.waitFor(() -> model.notesLiveData.getValue().size() == 4);
        assertEquals("會議 0312", model.notesLiveData.getValue().get(0).title);
        assertTrue(model.notesLiveData.getValue().get(0).blImportant);
        assertEquals(2, model.notesLiveData.getValue().get(0).duration);
    }
}
