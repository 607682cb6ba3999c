/*
 * Handles button clicks in the YouTube dialog. On upload it reads the link from the fragment's
 * text field and extracts an 11-character video id with a regex. If an id is found, it logs an
 * upload-started analytics event, locks the form behind the progress bar and posts the link with
 * the account's bearer token; the reply goes to YoutubeUploadCallback, which receives the same
 * fragment and a weak reference to its progress bar. If no id is found, it logs a local-rejection
 * event and shows an invalid-URL alert.
 */
package app.youtube;

import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;

import kotlin.text.Regex;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import app.transcriber.api.TranscriptApi;
import api.ApiClient;
import kotlin.text.MatchResult;

import tw.welvivel.Yating.Transcriber.fragment.dialog.youtube.YoutubeDialogFragment;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.models.BodyUrl;
import tw.welvivel.Yating.Transcriber.types.Alert;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import android.text.TextUtils;

/**
 * Mode 0 validates the typed link and starts a YouTube upload; any other mode dismisses the
 * dialog.
 */
public final class YoutubeClickListener implements View.OnClickListener {
    public final int mode;

    /**
     * Dialog whose text field, button, progress bar and alerts both modes use.
     */
    public final YoutubeDialogFragment fragment;

    public YoutubeClickListener(final YoutubeDialogFragment fragment, final int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                String url = fragment.getUrlEditText().getText().toString();
                Intrinsics.checkNotNullParameter(url, "url");
                final Matcher matcher = new Regex("^(?:https?://)?(?:www\\.)?(?:youtu\\.be/|(?:gdata\\.)?youtube(?:-nocookie)?\\.com/)(?:(?:.*\\?)?vi?[/=]|u/w/|e/|embed/|feeds/api/videos/|user/[^&?]+/u/[0-9]+/|.*/)?([\\w-]{11}).*$").toPattern()
                        .matcher(url);
                Intrinsics.checkNotNullExpressionValue(matcher, "nativePattern.matcher(input)");
                // The java matcher only tests whether the pattern matches; on a match the same
                // pattern is run again through Kotlin Regex to get the group values, otherwise the
                // result stays null.
                final MatchResult matchedResult = matcher.find(0) ? new Regex(matcher.pattern().pattern()).find(url, 0) : null;
                // group 1 holds the video id
                String videoId;
                if (matchedResult == null) {
                    videoId = null;
                } else {
                    List<String> groupValues = matchedResult.getGroupValues();
                    Intrinsics.checkNotNull(groupValues);
                    // getOrNull yields null instead of throwing when the group list has fewer than
                    // two entries.
                    videoId = CollectionsKt.getOrNull(groupValues, 1);
                }
                // Clearing url routes the click into the rejection branch below; the two url
                // checks are mutually exclusive, so exactly one branch runs.
                if (videoId == null) {
                    url = null;
                }
                if (url != null) {
                    // youtube url is valid
                    final TrackingEvent logEvent = new TrackingEvent.AddNewTranscript.Youtube.OnUpload(
                            new TrackingEvent.TranscriptSourceInfo(TrackingEvent.TranscriptSourceType.YOUTUBE, null));
                    boolean logEventBoolean;
                    {
                        AmplitudeClient logger = Amplitude.getInstance();
                        final String eventType = logEvent.getEventType();
                        final JSONObject eventProperties = logEvent.getEventProperties();
                        final long currentTimeMillis = System.currentTimeMillis();
                        logEventBoolean = false;
                        // An event with an empty type is not sent; only an error line is logged.
                        if (TextUtils.isEmpty(eventType)) {
                            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                        } else {
                            logEventBoolean = true;
                        }
                        if (logEventBoolean) {
                            logger.logEvent(eventType, eventProperties, null, currentTimeMillis, false);
                        }
                    }
                    // The button and field stay disabled for the rest of the request; the callback
                    // hides the bar and, when the fragment has an activity, dismisses the dialog
                    // instead of re-enabling them.
                    fragment.getProgressBar().show();
                    fragment.getUploadButton().setEnabled(false);
                    fragment.getUrlEditText().setEnabled(false);
                    // Held weakly so the callback can skip hiding a bar that has been collected.
                    final WeakReference weakReference = new WeakReference<>(fragment.getProgressBar());
                    final TranscriptApi api = ApiClient.transcriptApi;
                    // The full text typed by the user is sent, not only the extracted id.
                    final BodyUrl bodyUrl = new BodyUrl(url);
                    {
                        String token = ASRAccountManager.INSTANCE.getAccountToken();
                        // Throws if no account token is stored, after the form has already been
                        // locked above.
                        Intrinsics.checkNotNull(token);
                        // enqueue runs the request asynchronously and reports the outcome to the
                        // callback.
                        api.uploadYoutube(Intrinsics.stringPlus("Bearer ", token), bodyUrl)
                                .enqueue(new YoutubeUploadCallback(weakReference, fragment));
                    }
                }
                if (url == null) {
                    final TrackingEvent logEvent = new TrackingEvent.AddNewTranscript.Result.LocalRejected(
                            new TrackingEvent.AddNewTranscriptResult.LocalRejected(
                                    new TrackingEvent.TranscriptSourceInfo(TrackingEvent.TranscriptSourceType.YOUTUBE, null),
                                    "invalid youtube url",
                                    Intrinsics.stringPlus("invalid youtube url: ", fragment.getUrlEditText().getText())
                            )
                    );
                    boolean logEventBoolean;
                    {
                        AmplitudeClient logger = Amplitude.getInstance();
                        final String eventType = logEvent.getEventType();
                        final JSONObject eventProperties = logEvent.getEventProperties();
                        final long currentTimeMillis = System.currentTimeMillis();
                        logEventBoolean = false;
                        if (TextUtils.isEmpty(eventType)) {
                            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                        } else {
                            logEventBoolean = true;
                        }
                        if (logEventBoolean) {
                            logger.logEvent(eventType, eventProperties, null, currentTimeMillis, false);
                        }
                    }
                    // The form was never disabled on this path, so the user can edit the link and
                    // try again.
                    fragment.showAlert(fragment.getActivity(), Alert.Upload.InvalidUrl.INSTANCE);
                }
                break;
            default:
                // Other modes only close the dialog and record no tracking.
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.dismiss();
        }
    }
}
