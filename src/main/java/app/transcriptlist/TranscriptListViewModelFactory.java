/*
 * Creates the transcript list view model with the list type taken from the fragment's navigation
 * arguments.
 */
package app.transcriptlist;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListFragment;
import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListViewModel;

public final class TranscriptListViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    public final TranscriptListFragment fragment;

    public TranscriptListViewModelFactory(@NonNull TranscriptListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new TranscriptListViewModel(
                fragment.getNavArgs().listType
        );
    }
}
