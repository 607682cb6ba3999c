/*
 * Builds TranscriptViewModel instances, each given the transcript id from the fragment's
 * navigation arguments.
 */
package app.transcript;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptFragment;
import tw.welvivel.Yating.Transcriber.fragment.transcript.TranscriptViewModel;

public final class TranscriptViewModelFactory implements ViewModelProvider.Factory {
    public final TranscriptFragment fragment;

    public TranscriptViewModelFactory(final TranscriptFragment transcriptFragment) {
        fragment = transcriptFragment;
    }

    @Override
    public <T extends ViewModel> T create(final Class<T> modelClass) {
        // modelClass is not consulted and every call returns a TranscriptViewModel, so the
        // unchecked cast holds only when T is that type.
        final TranscriptViewModel transcriptViewModel = new TranscriptViewModel(
            fragment.getNavArgs().transcriptId
        );
        return (T) transcriptViewModel;
    }
}
