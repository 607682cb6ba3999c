/*
 * Receives the outcome of the upload request enqueued by YoutubeClickListener. Each outcome hides
 * the progress bar through a weak reference, logs an add-transcript result event and sets one
 * upload user property. Then, only if the fragment still returns an activity, it shows an alert
 * and dismisses the dialog. A transport failure always ends with the network alert; a received
 * response is judged by its HTTP status and the body's success flag, and a success also reports
 * the first file's duration.
 */
package app.youtube;

import android.util.Log;

import androidx.core.widget.ContentLoadingProgressBar;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;

import app.network.transcript.TrackingKt;
import retrofit2.Call;
import retrofit2.Callback;
import kotlin.collections.CollectionsKt;

import tw.welvivel.Yating.Transcriber.fragment.dialog.youtube.YoutubeDialogFragment;
import tw.welvivel.Yating.Transcriber.models.ResUpload;
import tw.welvivel.Yating.Transcriber.types.Alert;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;
import tw.welvivel.Yating.Transcriber.types.TrackingUserProperty;

/**
 * Completes a YouTube upload started from the dialog: records tracking, hides the progress bar,
 * then shows an alert and dismisses the dialog.
 */
public final class YoutubeUploadCallback implements Callback<ResUpload> {
    /**
     * Weak so a progress bar that has been collected is simply left alone.
     */
    public final WeakReference<ContentLoadingProgressBar> barRef;
    public final YoutubeDialogFragment fragment;

    public YoutubeUploadCallback(
            final WeakReference<ContentLoadingProgressBar> barRef,
            YoutubeDialogFragment fragment
    ) {
        this.barRef = barRef;
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call<ResUpload> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");

        Log.i("YoutubeDialogFragment", Intrinsics.stringPlus("uploadYoutube onFailure ", t));
        // The failure event gets an empty string and the throwable's string form as its two text
        // values.
        TrackingKt.logEvent(new TrackingEvent.AddNewTranscript.Result.Failed(
                new TrackingEvent.AddNewTranscriptResult.Failed(
                        new TrackingEvent.TranscriptSourceInfo(TrackingEvent.TranscriptSourceType.YOUTUBE, null),
                        "", t.toString()
                )
        ));
        // Records a failed-upload user property in addition to the event.
        TrackingKt.trackUserProperties(CollectionsKt.listOf(new TrackingUserProperty.Youtube.UploadFailed(null, 1)));
        // The bar is hidden before the activity check, so it is hidden even when no alert can be
        // shown.
        ContentLoadingProgressBar progressBar = this.barRef.get();
        if(progressBar != null) {
            progressBar.hide();
        }
        // Without an activity no alert is shown, but the tracking above has already been recorded.
        androidx.fragment.app.FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            this.fragment.showAlert(activity, Alert.General.CheckNetwork.INSTANCE);
            this.fragment.dismiss();
        }
    }

    @Override
    public void onResponse(
            Call<ResUpload> call, Response<ResUpload> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");

        Log.i("YoutubeDialogFragment", Intrinsics.stringPlus("uploadYoutube onResponse ", response));
        // Hidden first, whatever the outcome of the response checks below.
        ContentLoadingProgressBar progressBar = this.barRef.get();
        if (progressBar != null) {
            progressBar.hide();
        }
        final ResUpload resUpload = response.body();
        final TrackingUserProperty userProperty;
        // Success requires both response.isSuccessful() and a body whose success flag is exactly true; a null
        // body or null flag counts as failure.
        if (response.isSuccessful() && (resUpload == null ? false : Intrinsics.areEqual(resUpload.getSuccess(), Boolean.TRUE))) {
            TrackingEvent.TranscriptSourceInfo info = new TrackingEvent.TranscriptSourceInfo(TrackingEvent.TranscriptSourceType.YOUTUBE, null);

            // duration of the first uploaded file, -1 when none is reported
            int duration = -1;
            if (resUpload != null) {
                List<ResUpload.FileInfo> valid = resUpload.getValid();
                if (valid != null) {
                    // An empty list counts as missing, so get(0) runs only with at least one
                    // element; for example, an empty list keeps duration at -1, and a list whose
                    // first file reports 42 gives 42.
                    List<ResUpload.FileInfo> nonEmpty = valid.isEmpty() ^ true ? valid : null;
                    if (nonEmpty != null) {
                        duration = nonEmpty.get(0).getDuration();
                    }
                }
            }

            TrackingEvent.AddNewTranscriptResult.Success success = new TrackingEvent.AddNewTranscriptResult.Success(
                    info, duration);

            TrackingKt.logEvent(new TrackingEvent.AddNewTranscript.Result.Success(success));

            // Chosen per branch and recorded once after the if.
            userProperty = new TrackingUserProperty.Youtube.UploadSuccess(null, 1);
        } else {
            TrackingKt.logEvent(new TrackingEvent.AddNewTranscript.Result.Failed(
                    new TrackingEvent.AddNewTranscriptResult.Failed(
                            new TrackingEvent.TranscriptSourceInfo(TrackingEvent.TranscriptSourceType.YOUTUBE, null),
                            "", TrackingEvent.Companion.describeResponse(response)
                    )
            ));

            userProperty = new TrackingUserProperty.Youtube.UploadFailed(null, 1);
        }
        TrackingKt.trackUserProperties(CollectionsKt.listOf(userProperty));

        androidx.fragment.app.FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            final Alert success;
            // The alert depends on the body flag alone, unlike the tracking check above, which
            // also requires isSuccessful().
            if (response.body() == null ? false : Intrinsics.areEqual(response.body().getSuccess(), Boolean.TRUE)) {
                success = Alert.Upload.Success.INSTANCE;
            } else {
                success = Alert.General.CheckNetwork.INSTANCE;
            }
            this.fragment.showAlert(activity, success);
            // dismiss runs after the alert in both outcomes.
            this.fragment.dismiss();
        }
    }
}
