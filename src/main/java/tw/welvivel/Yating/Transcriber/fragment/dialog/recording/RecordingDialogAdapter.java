/*
 * Feeds a RecyclerView with transcript items from RecordingDialogViewModel and picks one of three
 * row layouts for each item. getItemViewType maps the item's class to a ViewType id.
 * onCreateViewHolder turns that id back into a ViewType, which inflates its layout and builds the
 * matching holder. onBindViewHolder then hands the item at the same position to that holder's
 * bind. ListAdapter finds changes between submitted lists through RecordingDiffCallback.
 */
package tw.welvivel.Yating.Transcriber.fragment.dialog.recording;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

import tw.welvivel.Yating.Transcriber.R;

import app.recording.listener.RecordingDialogViewModel;

/**
 * Shows transcript items as rows of three kinds. Each kind's view type id is its enum ordinal, and
 * onCreateViewHolder turns that id back into the enum constant.
 */
public final class RecordingDialogAdapter extends ListAdapter {
    public enum ViewType {
        SENTENCE {
            @NonNull
            @Override
            public ItemViewHolder createViewHolder(@NonNull ViewGroup parent) {
                // The layout is inflated with attachToRoot false because RecyclerView attaches
                // rows itself. The holder's constructor then looks up the views it fills.
                var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recording_sentence, parent, false);
                return new SentenceViewHolder(view);
            }
        },
        SYSTEM_MESSAGE {
            @NonNull
            @Override
            public ItemViewHolder createViewHolder(@NonNull ViewGroup parent) {
                var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recording_system_message, parent, false);
                return new SystemMessageViewHolder(view);
            }
        },
        EMPTY {
            @NonNull
            @Override
            public ItemViewHolder createViewHolder(@NonNull ViewGroup parent) {
                var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recording_empty, parent, false);
                return new EmptyViewHolder(view);
            }
        };
        public final int typeId;

        private ViewType() {
            // The id must equal the ordinal because onCreateViewHolder looks the type up with values()[viewType].
            // Reordering the constants changes every id.
            this.typeId = this.ordinal();
        }


        /**
         * Each constant supplies its own factory, so adding a row kind means a new constant here
         * plus a branch in getItemViewType.
         */
        @NonNull
        public abstract ItemViewHolder createViewHolder(@NonNull ViewGroup parent);
    }

    /**
     * A shared base lets onBindViewHolder call bind without knowing which row kind it holds.
     */
    public abstract static class ItemViewHolder extends RecyclerView.ViewHolder {
        public abstract void bind(@NonNull RecordingDialogViewModel.TranscriptItem item);

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static final class SentenceViewHolder extends ItemViewHolder {
        public final TextView timeText;
        public final TextView contentText;

        @Override
        public void bind(@NonNull RecordingDialogViewModel.TranscriptItem item) {
            // If any other item type reaches this holder, the texts it last showed stay in place.
            // getItemViewType routes only Sentence items here.
            if (item instanceof RecordingDialogViewModel.TranscriptItem.Sentence) {
                this.timeText.setText(((RecordingDialogViewModel.TranscriptItem.Sentence) item).timeString);
                this.contentText.setText(((RecordingDialogViewModel.TranscriptItem.Sentence) item).content);
            }

        }

        public SentenceViewHolder(@NonNull View itemView) {
            super(itemView);
            // The views are looked up once per holder, not on every bind.
            this.timeText = itemView.findViewById(R.id.recording_sentence_time_text);
            this.contentText = itemView.findViewById(R.id.recording_sentence_content_text);
        }
    }

    public static final class SystemMessageViewHolder extends ItemViewHolder {
        public final TextView messageText;

        @Override
        public void bind(@NonNull RecordingDialogViewModel.TranscriptItem item) {
            if (item instanceof RecordingDialogViewModel.TranscriptItem.SystemMessage) {
                this.messageText.setText(((RecordingDialogViewModel.TranscriptItem.SystemMessage) item).message);
            }

        }


        public SystemMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.messageText = itemView.findViewById(R.id.recording_system_message_text);
        }
    }

    /**
     * The placeholder row shows only its layout, so bind has nothing to fill.
     */
    public static final class EmptyViewHolder extends ItemViewHolder {
        @Override
        public void bind(@NonNull RecordingDialogViewModel.TranscriptItem item) {
        }

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    public static final class RecordingDiffCallback extends DiffUtil.ItemCallback {
        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            // Identity is plain equality. An item that no longer equals its old value counts as
            // removed and re-added, not as changed.
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            // Returning true means an item that areItemsTheSame matched is never rebound.
            return true;
        }
    }

    @Override
    public int getItemViewType(int position) {
        RecordingDialogViewModel.TranscriptItem item = (RecordingDialogViewModel.TranscriptItem) getCurrentList().get(position);
        Objects.requireNonNull(item);
        ViewType type;
        if (item instanceof RecordingDialogViewModel.TranscriptItem.Sentence) {
            type = ViewType.SENTENCE;
        } else if (item instanceof RecordingDialogViewModel.TranscriptItem.SystemMessage) {
            type = ViewType.SYSTEM_MESSAGE;
        } else {
            // Besides the two data classes, only the Placeholder.EMPTY instance is accepted. Any
            // other item throws here, before a row is created.
            if (!Objects.equals(item, RecordingDialogViewModel.TranscriptItem.Placeholder.EMPTY)) {
                throw new NoWhenBranchMatchedException();
            }
            type = ViewType.EMPTY;
        }
        return type.typeId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from ViewType.createViewHolder, which builds
        // only ItemViewHolder subclasses.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        RecordingDialogViewModel.TranscriptItem item = (RecordingDialogViewModel.TranscriptItem) getCurrentList().get(position);
        itemHolder.bind(item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType must be an id returned by getItemViewType. Any other value throws
        // ArrayIndexOutOfBoundsException.
        return ViewType.values()[viewType].createViewHolder(parent);
    }

    public RecordingDialogAdapter() {
        // The diff callback lets submitList compute which rows to insert, remove or move.
        super(new RecordingDiffCallback());
    }
}
