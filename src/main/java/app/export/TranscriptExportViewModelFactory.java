/*
 * Supplies the export screen's model, built with the transcript id read from the fragment's
 * navigation arguments.
 */
package app.export;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportFragment;
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportViewModel;

/**
 * Builds the export model for the transcript id in the fragment's arguments.
 */
public final class TranscriptExportViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    public final TranscriptExportFragment fragment;

    public TranscriptExportViewModelFactory(@NonNull TranscriptExportFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not read; each call builds a new TranscriptExportViewModel using the id
        // from the arguments at that moment.
        return (T) new TranscriptExportViewModel(fragment.getNavArgs().transcriptId);
    }
}
