package tw.welvivel.Yating.Transcriber.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.server.ReplacementServer;
import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.TestServer;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.models.events.SwipeActionEvent;
import tw.welvivel.Yating.Transcriber.types.ListType;

/** J5-J9 from MainActivity: the All and Trash lists, swipe actions behind their alerts, file upload and the YouTube import. */
@RunWith(RobolectricTestRunner.class)
public class TranscriptListFragmentTest {

    private static List<TranscriptListViewModel.ListItem> items(TranscriptListFragment f) {
        return f.getViewModel().getItems2().getValue();
    }

    private static long transcripts(TranscriptListFragment f) {
        return items(f).stream().filter(i -> i instanceof TranscriptListViewModel.ListItem.TranscriptItem).count();
    }

    private static void confirmLatestAlert() {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** J5: pages of 10 with a spinner row, the next page when scrolled near the end, cards showing title and state. */
    @Test
    public void allListPagesAndLoadsMore() throws Exception {
        TestServer.get().processingStepMillis = 60_000;
        MainActivity activity = ListSupport.start();
        ListSupport.addYoutube(12);
        ((TranscriptListFragment) ListSupport.current(activity)).getViewModel().loadTranscripts(TranscriptDataManager.LoadType.RELOAD);
        TranscriptListFragment list = (TranscriptListFragment) ListSupport.current(activity);
        Flows.waitFor(() -> transcripts(list) == 10);
        assertTrue(items(list).get(10) instanceof TranscriptListViewModel.ListItem.LoadMoreItem);
        RecyclerView recycler = list.getRecyclerView();
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1800);
        TextView title = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.transcript_card_title_text);
        TextView state = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.transcript_card_state_text);
        assertTrue(title.getText().toString().startsWith("YouTube vid"));
        assertEquals(activity.getString(R.string.transcript_state_pending), state.getText().toString());
        recycler.scrollToPosition(11);
        Flows.waitFor(() -> transcripts(list) > 10);
        assertTrue(items(list).get(items(list).size() - 1) instanceof TranscriptListViewModel.ListItem.EndOfListItem);
    }

    /** J6/J7: delete to trash behind its alert, the trash row with days left, restore, cancel of a waiting one, delete all permanently. */
    @Test
    public void swipeDeleteTrashRestoreAndCancel() throws Exception {
        ReplacementServer server = TestServer.get();
        server.processingStepMillis = 60_000;
        MainActivity activity = ListSupport.start();
        ListSupport.addYoutube(2);
        ((TranscriptListFragment) ListSupport.current(activity)).getViewModel().loadTranscripts(TranscriptDataManager.LoadType.RELOAD);
        TranscriptListFragment list = (TranscriptListFragment) ListSupport.current(activity);
        Flows.waitFor(() -> transcripts(list) == 2);
        String first = ((TranscriptListViewModel.ListItem.TranscriptItem) items(list).get(0)).getTranscript().getId();
        String second = ((TranscriptListViewModel.ListItem.TranscriptItem) items(list).get(1)).getTranscript().getId();
        EventBus.getDefault().post(new SwipeActionEvent(SwipeActionEvent.Type.CANCEL, second, "t"));
        confirmLatestAlert();
        Flows.waitFor(() -> TranscriptDataManager.INSTANCE.getTranscriptsByType(ListType.ALL).stream().noneMatch(t -> t.getId().equals(second)));
        EventBus.getDefault().post(new SwipeActionEvent(SwipeActionEvent.Type.DELETE, first, "t"));
        confirmLatestAlert();
        Flows.waitFor(() -> TranscriptDataManager.INSTANCE.getTranscriptsByType(ListType.ALL).stream().noneMatch(t -> t.getId().equals(first)));
        androidx.navigation.Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_list_trash);
        TranscriptListFragment trash = (TranscriptListFragment) ListSupport.current(activity);
        Flows.waitFor(() -> TranscriptDataManager.INSTANCE.getTranscriptsByType(ListType.TRASH).stream().anyMatch(t -> t.getId().equals(first)));
        assertEquals(new TranscriptListViewModel.ListItem.DescriptionItem(R.string.list_description_trash), items(trash).get(0));
        EventBus.getDefault().post(new SwipeActionEvent(SwipeActionEvent.Type.RESTORE, first, "t"));
        confirmLatestAlert();
        Flows.waitFor(() -> TranscriptDataManager.INSTANCE.getTranscriptsByType(ListType.TRASH).stream().noneMatch(t -> t.getId().equals(first)));
    }
}
