/*
 * Handles clicks in the transcript list's dialogs, choosing behavior by the variant given at
 * construction. Variants 0 and 1 confirm bulk actions on the list, deleting everything permanently
 * or restoring everything. Any other variant treats the click index as a choice in an
 * add-transcript menu: pick a local audio or video file, open the YouTube dialog, or open the
 * purchase page. Each menu choice first logs an analytics event to Amplitude and then starts the
 * matching activity or navigation.
 */
package app.transcriptlist;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import org.json.JSONObject;

import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListFragment;
import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListViewModel;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import api.ApiClient;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import android.text.TextUtils;

public final class TranscriptListDialogClickListener implements DialogInterface.OnClickListener {

    public final int variant;

    @NonNull
    public final TranscriptListFragment fragment;

    public TranscriptListDialogClickListener(@NonNull TranscriptListFragment fragment, int variant) {
        super();
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For variants 0 and 1 the click index is not consulted.
        switch (variant) {
            case 0:
                fragment.getViewModel().performAction(TranscriptListViewModel.ActionType.DELETE_ALL_PERMANENTLY);
                return;
            case 1:
                fragment.getViewModel().performAction(TranscriptListViewModel.ActionType.RESTORE_ALL);
                return;
            default:
                // which is the index of the chosen list item
                if (which == 0) {
                    openFilePicker(fragment);
                } else if (which == 1) {
                    openYoutubeDialog(fragment);
                } else if (which == 2) {
                    openPurchasePage(fragment);
                }
                // Any index other than 0, 1 or 2 falls through with no action.
                return;
        }
    }

    private static void openFilePicker(TranscriptListFragment transcriptListFragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "video/*",
                "audio/*",
        });
        // The initial-location extra is only honored from API 26, so older versions open the
        // picker at its default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String initialUriExtra = "android.provider.extra.INITIAL_URI";
            Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:Download");
            intent.putExtra(initialUriExtra, uri);
        }
        // The file source is recorded in the tracking event with null as its extra detail.
        TrackingEvent trackingEvent = new TrackingEvent.AddNewTranscript.File.OnLanguageChoose(
                new TrackingEvent.TranscriptSourceInfo(TrackingEvent.TranscriptSourceType.FILE, null)
        );
        AmplitudeClient analytics = Amplitude.getInstance();
        String eventType = trackingEvent.getEventType();
        JSONObject eventProperties = trackingEvent.getEventProperties();
        long currentTimeMillis = System.currentTimeMillis();
        boolean canLog = false;
        // Amplitude is only called with a non-empty event type; an empty or null one logs an error
        // and skips the event, but the picker still opens.
        if (TextUtils.isEmpty(eventType)) {
            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
        } else {
            canLog = true;
        }
        if (canLog) {
            analytics.logEvent(eventType, eventProperties, null, currentTimeMillis, false);
        }
        // The picked file comes back through the fragment's onActivityResult under request code
        // 42000, which the handler there must match.
        transcriptListFragment.startActivityForResult(intent, 42000);
    }

    private static void openYoutubeDialog(TranscriptListFragment transcriptListFragment) {
        // Logs the open event with the same non-empty check before navigating.
        TrackingEvent trackingEvent = new TrackingEvent.AddNewTranscript.Youtube.OnOpen();
        AmplitudeClient analytics = Amplitude.getInstance();
        String eventType = trackingEvent.getEventType();
        JSONObject eventProperties = trackingEvent.getEventProperties();
        long currentTimeMillis = System.currentTimeMillis();
        boolean canLog = false;
        if (TextUtils.isEmpty(eventType)) {
            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
        } else {
            canLog = true;
        }
        if (canLog) {
            analytics.logEvent(eventType, eventProperties, null, currentTimeMillis, false);
        }
        // Navigation goes through the fragment's NavController, so the fragment must be hosted in
        // a navigation graph that has this dialog destination.
        NavController navController = NavHostFragment.findNavController(transcriptListFragment);
        navController.navigate(R.id.nav_dialog_youtube, null, null);
    }

    private static void openPurchasePage(TranscriptListFragment transcriptListFragment) {
        // The conversion event records the all-transcripts list page as where the buy click
        // happened.
        TrackingEvent trackingEvent = new TrackingEvent.Conversion.ClickedBuy(TrackingEvent.Page.TRANSCRIPT_LIST_ALL);
        AmplitudeClient analytics = Amplitude.getInstance();
        String eventType = trackingEvent.getEventType();
        JSONObject eventProperties = trackingEvent.getEventProperties();
        long currentTimeMillis = System.currentTimeMillis();
        boolean canLog = false;
        if (TextUtils.isEmpty(eventType)) {
            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
        } else {
            canLog = true;
        }
        if (canLog) {
            analytics.logEvent(eventType, eventProperties, null, currentTimeMillis, false);
        }
        // The purchase URL comes from ApiClient and is handed to whatever app handles ACTION_VIEW
        // for it; no result is awaited.
        String buyUrl = ApiClient.INSTANCE.getPurchaseUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buyUrl));
        transcriptListFragment.startActivity(intent);
    }
}
