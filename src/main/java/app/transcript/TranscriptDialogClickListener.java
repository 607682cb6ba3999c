/*
 * Handles dialog button clicks for the transcript fragment. Variant 0 navigates up, then enqueues
 * a delete request for the transcript id taken from the fragment's navigation arguments and passes
 * the result to DeleteTranscriptCallback. Any other variant only navigates up. TranscriptObserver
 * uses variant 1 for the unavailable-transcript alert.
 */
package app.transcript;

import android.content.DialogInterface;

import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptFragment;
import tw.welvivel.Yating.Transcriber.models.BodyId;

import app.transcriber.api.TranscriptApi;
import api.ApiClient;

public final class TranscriptDialogClickListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final TranscriptFragment fragment;

    public TranscriptDialogClickListener(TranscriptFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.variant) {
            case 0:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                NavHostFragment.findNavController(fragment).navigateUp();
                // Navigation comes before the request is sent, so the screen closes without
                // waiting for the server, and only DeleteTranscriptCallback sees the outcome.
                TranscriptApi.DefaultImpls.deleteById(ApiClient.transcriptApi, null, new BodyId(fragment.getNavArgs().transcriptId), 1, null).enqueue(new DeleteTranscriptCallback(fragment));
                return;
            default:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Navigation only happens while the fragment is added. Otherwise this click does nothing here.
                if (fragment.isAdded()) {
                    NavHostFragment.findNavController(fragment).navigateUp();
                    return;
                }
                return;
        }
    }
}
