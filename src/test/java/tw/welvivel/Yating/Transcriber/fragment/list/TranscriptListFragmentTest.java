/*
 * Drives TranscriptListFragment from MainActivity with the ListSupport helpers. Each test signs in
 * as a new user, adds video links through the app's API, and compares the list's view-model items
 * and laid-out cards with the transcripts the test server stores. Actions go through the swipe
 * tabs, the options menu or the view model, and each is confirmed with confirm when an alert
 * appears. The After method stops the activity only after pending list loads are answered.
 */
package tw.welvivel.Yating.Transcriber.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.welvivel.Yating.Transcriber.fragment.list.ListSupport.card;
import static tw.welvivel.Yating.Transcriber.fragment.list.ListSupport.cards;
import static tw.welvivel.Yating.Transcriber.fragment.list.ListSupport.confirm;
import static tw.welvivel.Yating.Transcriber.fragment.list.ListSupport.items;
import static tw.welvivel.Yating.Transcriber.fragment.list.ListSupport.tab;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import api.ApiClient;
import tw.welvivel.Yating.Transcriber.Flows;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.activity.MainActivity;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.models.BodyId;
import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListViewModel.ListItem;

/** From MainActivity: the All list, the trash, and the swipe tabs behind their alerts. */
@RunWith(RobolectricTestRunner.class)
public class TranscriptListFragmentTest {
    /**
     * Runs after every test so that the next test starts without this test's activity still
     * running.
     */
    @After
    public void stop() {
        ListSupport.stop();
    }

    /** A pull reloads a page of 10 with a spinner row, the next page comes near the end, a card's title and state, a tap opens it. */
    @Test
    public void allListPagesLoadsMoreAndOpensACard() throws Exception {
        MainActivity activity = ListSupport.open(ListSupport.signIn());
        TranscriptListFragment list = (TranscriptListFragment) ListSupport.current(activity);
        List<String> seen = new ArrayList<>();
        // Each list emission is recorded as the first letters of its row class names. For example,
        // ten TranscriptItem rows, then an L row, then an EndOfListItem read TTTTTTTTTTLE.
        list.getViewModel().getListItems().observeForever(rows -> seen.add(rows.stream().map(r -> r.getClass().getSimpleName().substring(0, 1)).collect(Collectors.joining())));
        // The links are added without waiting for recognition, so every card stays in the pending
        // state checked below.
        ListSupport.addYoutube(12, false);
        // The first load must finish before pulling, because the list's load flag is shared.
        Flows.waitFor(() -> !TranscriptDataManager.INSTANCE.getPendingFlag());
        ListSupport.pull(list);
        Flows.waitFor(() -> cards(list) >= 10);
        // Laying the list out first lets the scroll below reach position 10 and ask for the next
        // page.
        card(list, 0);
        list.getRecyclerView().scrollToPosition(10);
        Flows.waitFor(() -> cards(list) == 12);
        // Passing seen as the message shows every recorded emission if the paged state never
        // appeared.
        assertTrue(seen.toString(), seen.contains("TTTTTTTTTTLE"));
        assertTrue(items(list).get(12) instanceof ListItem.EndOfListItem);
        View first = card(list, 0);
        // Only the first 11 characters are compared, because each title continues with its own
        // numbered id.
        assertEquals("YouTube vid", ((TextView) first.findViewById(R.id.transcript_card_title_text)).getText().toString().substring(0, 11));
        assertEquals(activity.getString(R.string.transcript_state_pending), ((TextView) first.findViewById(R.id.transcript_card_state_text)).getText().toString());
        first.findViewById(R.id.transcript_main_content_view).performClick();
        assertEquals(R.id.nav_transcript, activity.getNavController().getCurrentDestination().getId());
    }

    /** The trash from the drawer: its description row, restore and permanent delete per card, delete all from the menu. */
    @Test
    public void trashRestoresAndDeletesForever() throws Exception {
        Intent main = ListSupport.signIn();
        ListSupport.addYoutube(3, true);
        for (String id : ListSupport.ids()) {
            // Deleting through the API before the activity opens puts all three in the trash, so
            // the trash shows them on its first load.
            ApiClient.transcriptApi.deleteById("Bearer " + ASRAccountManager.INSTANCE.getAccountToken(), new BodyId(id)).execute();
        }
        MainActivity activity = ListSupport.open(main);
        // The list's load flag is shared by all lists: a trash opened while the All page is still loading would not load.
        Flows.waitFor(() -> !TranscriptDataManager.INSTANCE.getPendingFlag());
        // Calls the drawer's selection handler directly with the trash menu item.
        activity.onNavItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_list_trash));
        TranscriptListFragment trash = (TranscriptListFragment) ListSupport.current(activity);
        Flows.waitFor(() -> cards(trash) == 3);
        assertEquals(new ListItem.DescriptionItem(R.string.list_description_trash), items(trash).get(0));
        assertEquals(activity.getString(R.string.list_delete_day_count, 29),
                ((TextView) card(trash, 1).findViewById(R.id.transcript_card_delete_day_count_text)).getText().toString());
        // Index 1 is the first card, because row 0 is the description. Restoring must drop that
        // card from the trash and leave exactly one stored transcript undeleted.
        tab(card(trash, 1), R.string.restore);
        confirm();
        Flows.waitFor(() -> cards(trash) == 2 && ListSupport.stored().stream().filter(t -> !t.isDeleted()).count() == 1);
        // A permanent delete removes the transcript from the server, so the stored count falls
        // from 3 to 2.
        tab(card(trash, 1), R.string.delete);
        confirm();
        Flows.waitFor(() -> cards(trash) == 1 && ListSupport.stored().size() == 2);
        trash.onOptionsItemSelected(new RoboMenuItem(R.id.option_delete_all_permanently));
        confirm();
        Flows.waitFor(() -> items(trash).get(0).equals(new ListItem.DescriptionItem(R.string.list_description_trash_empty)));
        // Only the restored transcript is left, because delete-all removed the last trashed one.
        assertEquals(1, ListSupport.stored().size());
    }

    /** Two deletes sent before either answer arrives each remove their own card. */
    @Test
    public void twoDeletesInFlightRemoveTheirOwnCards() throws Exception {
        Intent main = ListSupport.signIn();
        ListSupport.addYoutube(3, true);
        MainActivity activity = ListSupport.open(main);
        TranscriptListFragment list = (TranscriptListFragment) ListSupport.current(activity);
        Flows.waitFor(() -> cards(list) == 3);
        List<String> ids = ListSupport.ids();
        // Both deletes are sent before waiting, so both requests are in flight together.
        list.getViewModel().performAction(TranscriptListViewModel.ActionType.DELETE.withId(ids.get(0)));
        list.getViewModel().performAction(TranscriptListViewModel.ActionType.DELETE.withId(ids.get(1)));
        Flows.waitFor(() -> cards(list) == 1);
        // The card that remains must be the third id, which shows that each answer removed its own
        // card.
        assertEquals(List.of(ids.get(2)), items(list).stream().filter(i -> i instanceof ListItem.TranscriptItem)
                .map(i -> ((ListItem.TranscriptItem) i).getTranscript().getId()).collect(Collectors.toList()));
    }

    /** A waiting card offers Cancel, a completed one Export and Delete; each acts after its alert. */
    @Test
    public void swipeTabsCancelAndDelete() throws Exception {
        Intent main = ListSupport.signIn();
        // The completed link is added first. The second call then makes processing slow, so that
        // link stays waiting.
        ListSupport.addYoutube(1, true);
        ListSupport.addYoutube(1, false);
        MainActivity activity = ListSupport.open(main);
        TranscriptListFragment list = (TranscriptListFragment) ListSupport.current(activity);
        Flows.waitFor(() -> cards(list) == 2);
        // Card 0 must be the waiting transcript, because tab fails if no Cancel tab is found.
        tab(card(list, 0), R.string.cancel);
        confirm();
        Flows.waitFor(() -> cards(list) == 1);
        View done = card(list, 0);
        // A completed card has exactly two tabs: Export and Delete.
        assertEquals(2, ((android.view.ViewGroup) done.findViewById(R.id.transcript_tabs_layout)).getChildCount());
        tab(done, R.string.delete);
        confirm();
        Flows.waitFor(() -> cards(list) == 0);
        assertEquals(1, ListSupport.stored().stream().filter(t -> t.isDeleted()).count());
        // get(1) is the second link added, the one that was waiting and then cancelled.
        assertEquals(stubs.server.StoredTranscript.CANCELLED, ListSupport.stored().get(1).state);
    }
}
