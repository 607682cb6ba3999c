/*
 * A RecyclerView list adapter that shows caption items of two kinds, sentences and system
 * messages. getItemViewType maps each item's class to a ViewType code. onCreateViewHolder turns
 * that code back into the enum constant, which inflates the matching layout and holder.
 * onBindViewHolder then passes the item to that holder's bind. List updates are diffed with
 * MessageDiffCallback.
 */
package tw.welvivel.Yating.Transcriber.fragment.caption;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

import tw.welvivel.Yating.Transcriber.R;

import transcriber.ui.handlers.CaptionViewModel.Item;

public final class CaptionAdapter extends ListAdapter {

    public CaptionAdapter() {
        super(new MessageDiffCallback());
    }

    @Override
    public int getItemViewType(int position) {
        // Any Item that is neither a Sentence nor a SystemMessage throws
        // NoWhenBranchMatchedException instead of getting a row type.
        Item item = (Item) getCurrentList().get(position);
        ViewType viewType;
        if (item instanceof Item.Sentence) {
            viewType = ViewType.SENTENCE;
        } else {
            if (!(item instanceof Item.SystemMessage)) {
                throw new NoWhenBranchMatchedException();
            }
            viewType = ViewType.SYSTEM_MESSAGE;
        }
        // typeCode is the ordinal, so values()[code] in onCreateViewHolder gets the same constant
        // back; reordering the enum keeps both sides in step.
        return viewType.typeCode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
        Item item = (Item) getCurrentList().get(position);
        baseViewHolder.bind(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return ViewType.values()[viewType].createViewHolder(viewGroup);
    }

    public static final class MessageDiffCallback extends DiffUtil.ItemCallback {
        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            // Items match only when equal; an item whose fields change compares unequal, so the
            // diff shows it as one removal and one insertion, not an in-place change.
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            // Every pair is treated as matching here, so only areItemsTheSame, using equals, tells
            // items apart during diffing.
            return true;
        }
    }

    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }

        public abstract void bind(Item item);
    }

    public static final class SentenceViewHolder extends BaseViewHolder {
        public final TextView contentText;

        public SentenceViewHolder(View view) {
            super(view);
            contentText = view.findViewById(R.id.caption_sentence_content_text);
        }

        @Override
        public void bind(Item item) {
            // An item of the other kind is ignored and the old text stays; the view type chosen
            // for each position keeps the kinds paired.
            if (item instanceof Item.Sentence) {
                contentText.setText(((Item.Sentence) item).content);
            }
        }
    }

    public static final class SystemMessageViewHolder extends BaseViewHolder {
        public final TextView messageText;

        public SystemMessageViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.caption_system_message_text);
        }

        @Override
        public void bind(Item item) {
            if (item instanceof Item.SystemMessage) {
                messageText.setText(((Item.SystemMessage) item).message);
            }
        }
    }

    public enum ViewType {
        SENTENCE {
            @Override
            public BaseViewHolder createViewHolder(ViewGroup viewGroup) {
                // attachToRoot is false because RecyclerView adds the row view itself.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_caption_sentence, viewGroup, false);
                return new SentenceViewHolder(view);
            }
        },
        SYSTEM_MESSAGE {
            @Override
            public BaseViewHolder createViewHolder(ViewGroup viewGroup) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_caption_system_message, viewGroup, false);
                return new SystemMessageViewHolder(view);
            }
        };

        public final int typeCode;
        public abstract BaseViewHolder createViewHolder(ViewGroup viewGroup);

        ViewType() {
            // Codes therefore run 0 and 1 in declaration order.
            this.typeCode = ordinal();
        }
    }
}
