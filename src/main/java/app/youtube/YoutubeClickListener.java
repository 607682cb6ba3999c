package app.youtube;

import android.util.Log;
import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;

import com.google.android.material.button.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;

import kotlin.text.Regex;

import collections.CollectionsKt2;

import org.json.JSONObject;

import checks.NullChecks;

import alerts.AlertHandler;
import app.transcriber.api.TranscriptApi;
import api.ApiClient;
import regex.GroupValues;
import regex.RegexMatch;

import tw.welvivel.Yating.Transcriber.fragment.dialog.youtube.YoutubeDialogFragment;
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.models.BodyUrl;
import tw.welvivel.Yating.Transcriber.types.Alert;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

import analytics.Analytics;
import analytics.EventLogger;
import analytics.TextUtils2;

/**
 * Mode 0 validates the typed link and starts a YouTube upload; any other mode calls s0(false,
 * false) on the fragment.
 */
public final class YoutubeClickListener implements View.OnClickListener {
    public final int mode;

    public final YoutubeDialogFragment fragment;

    public YoutubeClickListener(final YoutubeDialogFragment yDF, final int mode) {
        this.mode = mode;
        fragment = yDF;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                YoutubeDialogFragment this$0 = fragment;
                int i = YoutubeDialogFragment.DEFAULT_INDEX;
                NullChecks.checkParameterNotNull(this$0, "this$0");
                String url = this$0.getUrlEditText().getText().toString();
                NullChecks.checkParameterNotNull(url, "url");
                // Accepts youtu.be, youtube.com, gdata.youtube.com and youtube-nocookie.com links,
                // with optional scheme and www, in watch, v/, embed, user and other path forms.
                // Group 1 captures an 11-character id of letters, digits, underscore and dash. For
                // example, "youtu.be/abcdefghijk?t=5" gives "abcdefghijk".
                final Matcher matcher = new Regex("^(?:https?://)?(?:www\\.)?(?:youtu\\.be/|(?:gdata\\.)?youtube(?:-nocookie)?\\.com/)(?:(?:.*\\?)?vi?[/=]|u/w/|e/|embed/|feeds/api/videos/|user/[^&?]+/u/[0-9]+/|.*/)?([\\w-]{11}).*$").n
                        .matcher(url);
                NullChecks.checkValueNotNull(matcher, "nativePattern.matcher(input)");
                // find(0) searches from the start, but the ^ and $ anchors still require the whole
                // text to match.
                final RegexMatch matchedResult = matcher.find(0) ? new RegexMatch(matcher, url) : null;
                // group 1 holds the video id
                String videoId;
                if (matchedResult == null) {
                    videoId = null;
                } else {
                    // Group values are built once and then cached on the match.
                    if (matchedResult.groupValues == null) {
                        matchedResult.groupValues = new GroupValues(matchedResult);
                    }
                    List<String> groupValues = matchedResult.groupValues;
                    NullChecks.checkNotNull(groupValues);
                    // Yields null instead of throwing when group 1 is absent.
                    videoId = CollectionsKt2.getOrNull(groupValues, 1);
                }
                // Without an id the link counts as invalid and falls into the rejection branch
                // below.
                if (videoId == null) {
                    url = null;
                }
                if (url != null) {
                    // youtube url is valid
                    final TrackingEvent logEvent = new TrackingEvent.AddNewTranscript.Youtube.OnUpload(
                            new TrackingEvent.TranscriptSourceInfo(TrackingEvent.TranscriptSourceType.YOUTUBE, null, 2));
                    // The event is sent only when its type is not blank and the logger allows
                    // logging; a blank type writes an error line instead.
                    boolean logEventBoolean;
                    {
                        EventLogger logger = Analytics.getInstance();
                        final String string = logEvent.getEventType();
                        final JSONObject eventProperties = logEvent.getEventProperties();
                        final long currentTimeMillis = System.currentTimeMillis();
                        logEventBoolean = false;
                        if (TextUtils2.isBlank(string)) {
                            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                        } else {
                            logEventBoolean = logger.canLog("logEvent()");
                        }
                        if (logEventBoolean) {
                            logger.logEvent(string, eventProperties, null, null, null, null, currentTimeMillis, false);
                        }
                    }
                    ((ContentLoadingProgressBar) this$0.progressBarLazy.getValue()).b();
                    ((MaterialButton) this$0.uploadButtonLazy.getValue()).setEnabled(false);
                    this$0.getUrlEditText().setEnabled(false);
                    // The weak reference lets the callback hide the bar without keeping the view
                    // alive after the dialog goes away.
                    final WeakReference weakReference = new WeakReference<>((ContentLoadingProgressBar) this$0.progressBarLazy.getValue());
                    ApiClient apiClient = ApiClient.INSTANCE;
                    final TranscriptApi cas = ApiClient.transcriptApi;
                    final BodyUrl bodyUrl = new BodyUrl(url);
                    TranscriptApi auth = cas;
                    {
                        int beginning = TranscriptApi.BEGIN;
                        // A missing token throws here, before any request is sent.
                        String b = ASRAccountManager.INSTANCE.getAccessToken();
                        NullChecks.checkNotNull(b);
                        // The request runs asynchronously; the callback finishes the UI work.
                        auth.uploadYoutube(NullChecks.concat("Bearer ", b), bodyUrl)
                                .enqueue(new YoutubeUploadCallback(weakReference, this$0));
                    }
                }
                // Both branches test url, so exactly one of them runs per click.
                if (url == null) {
                    final TrackingEvent logEvent = new TrackingEvent.AddNewTranscript.Result.LocalRejected(
                            new TrackingEvent.AddNewTranscriptResult.LocalRejected(
                                    new TrackingEvent.TranscriptSourceInfo(TrackingEvent.TranscriptSourceType.YOUTUBE, null, 2),
                                    "invalid youtube url",
                                    NullChecks.concat("invalid youtube url: ", this$0.getUrlEditText().getText())
                            )
                    );
                    boolean logEventBoolean;
                    {
                        EventLogger logger = Analytics.getInstance();
                        final String string = logEvent.getEventType();
                        final JSONObject eventProperties = logEvent.getEventProperties();
                        final long currentTimeMillis = System.currentTimeMillis();
                        logEventBoolean = false;
                        if (TextUtils2.isBlank(string)) {
                            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
                        } else {
                            logEventBoolean = logger.canLog("logEvent()");
                        }
                        if (logEventBoolean) {
                            logger.logEvent(string, eventProperties, null, null, null, null, currentTimeMillis, false);
                        }
                    }
                    // The field stays enabled on this path so the user can correct the link.
                    AlertHandler.DefaultImpls.showAlert(this$0, this$0.j(), Alert.Upload.InvalidUrl.INSTANCE);
                }
                break;
            default:
                YoutubeDialogFragment dialogFragment = fragment;
                int i2 = YoutubeDialogFragment.DEFAULT_INDEX;
                NullChecks.checkParameterNotNull(dialogFragment, "this$0");
                // This is the same call the upload callback makes when it finishes.
                dialogFragment.s0(false, false);
        }
    }
}
