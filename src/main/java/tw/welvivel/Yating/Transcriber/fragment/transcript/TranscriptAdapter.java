/*
 * Shows a transcript as a RecyclerView list whose rows are either a header (title, date, duration,
 * owner, keyword tags, speakers) or a sentence (speaker avatar, start time, editable content).
 * getItemViewType maps each item's kind to a ViewType ordinal. onCreateViewHolder turns that
 * number back into the enum constant that inflates the matching layout. onBindViewHolder then
 * hands the item to the holder's bind. Edits, focus changes and clicks go to listeners built
 * around the holder and its item, and tag taps go to TagClickListener. SentenceDiffCallback lets
 * ListAdapter diff each submitted list, so getItem always reads the latest list.
 */
package tw.welvivel.Yating.Transcriber.fragment.transcript;

import kotlin.text.StringsKt;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.network.transcript.AvatarHelper;
import app.recording.listener.ClearFocusEditorActionListener;
import app.transcript.SentenceClickListener;
import app.transcript.SpeakerFocusListener;
import app.transcript.TranscriptFocusListener;
import app.youtube.EditorActionListener;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

import tw.welvivel.Yating.Transcriber.App;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.widget.ASRTagContainerLayout;

import views.SpeakerView;

/**
 * Items arrive through ListAdapter's list submission, and every row is read back with getItem.
 */
public final class TranscriptAdapter extends ListAdapter<TranscriptViewModel.ListItem, RecyclerView.ViewHolder> {

    /**
     * A shared parent so onBindViewHolder can cast any holder and call bind without knowing its
     * kind.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }

        /**
         * Receives any ListItem; each subclass checks the kind itself and does nothing for an item
         * of another kind.
         */
        public abstract void bind(TranscriptViewModel.ListItem listItem);
    }

    public static final class HeaderViewHolder extends BaseViewHolder {
        public final EditText titleText;
        public final TextView dateText;
        public final TextView durationText;
        public final ASRTagContainerLayout tagContainer;
        public final FlexboxLayout speakersContainer;
        public final ShapeableImageView ownerImage;
        public final TextView ownerText;


        /**
         * The views are looked up once per holder; bind only fills them.
         */
        public HeaderViewHolder(View view) {
            super(view);
            EditText editText = (EditText) view.findViewById(R.id.transcript_header_title_text);
            // TYPE_CLASS_TEXT has no multi-line flag, so the keyboard offers an
            // action key rather than a newline, and the editor action listener set in bind
            // receives it.
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            this.titleText = editText;
            this.dateText = (TextView) view.findViewById(R.id.transcript_header_date_text);
            this.durationText = (TextView) view.findViewById(R.id.transcript_header_duration_text);
            this.tagContainer = (ASRTagContainerLayout) view.findViewById(R.id.transcript_header_tag_container);
            this.speakersContainer = (FlexboxLayout) view.findViewById(R.id.transcript_header_speakers_container);
            this.ownerImage = (ShapeableImageView) view.findViewById(R.id.transcript_header_owner_image);
            this.ownerText = (TextView) view.findViewById(R.id.transcript_header_owner_text);
        }

        @Override
        public void bind(final TranscriptViewModel.ListItem listItem) {
            // Every bind sets text, listeners, tags and speakers again, because a recycled holder
            // still carries the previous header's state.
            if (listItem instanceof TranscriptViewModel.ListItem.Header) {
                TranscriptViewModel.ListItem.Header header = (TranscriptViewModel.ListItem.Header) listItem;
                this.titleText.setText(header.title);
                this.dateText.setText(header.getDate());
                this.durationText.setText(header.getDuration());
                Bitmap bitmap = header.getOwnerAvatarBitmap();
                // A null bitmap leaves whatever image the view already shows.
                if (bitmap != null) {
                    this.ownerImage.setImageBitmap(bitmap);
                }
                this.ownerText.setText(header.getOwnerName());
                EditText titleText = this.titleText;
                titleText.setOnEditorActionListener(ClearFocusEditorActionListener.TRANSCRIPT);
                // The focus listener gets both this holder and the header it is bound to.
                titleText.setOnFocusChangeListener(new TranscriptFocusListener(this, header));
                // The tags are replaced first, so the loop below and the selection search both see
                // the new list.
                this.tagContainer.setTags(header.getTags());
                Iterable tags = this.tagContainer.getTags();
                int tagIndex = 0;
                // tagIndex follows the iteration, so the tag view at each index gets the black_75
                // selected colour.
                for (Object tag : tags) {
                    int nextIndex = tagIndex + 1;
                    this.tagContainer.getTagView(tagIndex).setTagSelectedBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.black_75));
                    tagIndex = nextIndex;
                }
                // Find the position of the currently selected tag, -1 when absent.
                Iterator<String> it = this.tagContainer.getTags().iterator();
                // Linear search for the keyword, e.g. tags [a, b, c] with keyword b: a fails
                // (index 1), b matches, break with 1. With no match the iterator runs out and the
                // result is -1. A null keyword only matches a null tag.
                int selectedIndex = 0;
                while (true) {
                    if (!it.hasNext()) {
                        selectedIndex = -1;
                        break;
                    } else {
                        if (Objects.equals(it.next(), header.getKeyword())) {
                            break;
                        } else {
                            selectedIndex++;
                        }
                    }
                }
                // When nothing matches, no tag is selected.
                if (selectedIndex != -1) {
                    this.tagContainer.selectTagView(selectedIndex);
                }
                // TagClickListener has no fields, so a fresh instance per bind behaves like the
                // last one.
                this.tagContainer.setOnTagClickListener(new TagClickListener());
                // Clearing first stops a rebind from appending a second set of speaker views.
                this.speakersContainer.removeAllViews();
                // Only the names (map values) are shown; the keys are ignored, and the order
                // follows the map's iteration.
                for (Map.Entry<Integer, String> entry : header.getSpeakers().entrySet()) {
                    FlexboxLayout flexboxLayout = this.speakersContainer;
                    Context context = this.itemView.getContext();
                    SpeakerView speakerView = new SpeakerView(context, null, 0);
                    // -2 is WRAP_CONTENT in both directions.
                    speakerView.setLayoutParams(new FlexboxLayout.LayoutParams(-2, -2));
                    speakerView.setName(entry.getValue());
                    flexboxLayout.addView(speakerView);
                }
            }
        }
    }

    public static final class SentenceViewHolder extends BaseViewHolder {
        /**
         * Receives a highlighted copy of the content, rebuilt on bind and on each edit of
         * contentText.
         */
        public final EditText contentBackgroundText;
        public final EditText contentText;
        public final TextView timeText;
        public final ShapeableImageView avatarImage;
        public final TextView avatarText;
        public final EditText speakerText;
        /**
         * The watcher added by the last bind, kept so the next bind can remove it; it is null
         * before the first bind.
         */
        private TextWatcher contentWatcher;

        public SentenceViewHolder(View view) {
            super(view);
            this.avatarImage = (ShapeableImageView) view.findViewById(R.id.transcript_sentence_avatar_image);
            this.avatarText = (TextView) view.findViewById(R.id.transcript_sentence_avatar_text);
            EditText editText = (EditText) view.findViewById(R.id.transcript_sentence_speaker_text);
            // As in the header, TYPE_CLASS_TEXT without the multi-line flag gives an action key
            // instead of a newline.
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            this.speakerText = editText;
            this.timeText = (TextView) view.findViewById(R.id.transcript_sentence_time_text);
            this.contentBackgroundText = (EditText) view.findViewById(R.id.transcript_sentence_content_text_spannable_background);
            EditText contentEditText = (EditText) view.findViewById(R.id.transcript_sentence_content_text);
            contentEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            this.contentText = contentEditText;
            // The field is declared at the end of the class but assigned here, like the others.
            this.transparentTouchView = view.findViewById(R.id.transcript_transparent_touch_view);
        }

        @Override
        public void bind(final TranscriptViewModel.ListItem listItem) {
            if (listItem instanceof TranscriptViewModel.ListItem.Sentence) {
                TranscriptViewModel.ListItem.Sentence sentence = (TranscriptViewModel.ListItem.Sentence) listItem;
                // The avatar colour and label come from the speaker name alone.
                AvatarHelper.AvatarInfo avatarInfo = AvatarHelper.getAvatarInfo(sentence.getSpeakerName());
                this.avatarImage.setBackgroundColor(avatarInfo.backgroundColor);
                this.avatarText.setText(avatarInfo.name);
                this.speakerText.setText(sentence.getSpeakerName());
                this.timeText.setText(sentence.getStartTimeString());
                this.contentText.setText(sentence.getContent());
                // contentText gets plain text, while the background copy gets the keyword and
                // selection spans.
                this.contentBackgroundText.setText(highlight(sentence.getContent(), sentence.getKeyword(), sentence.isSelected()));
                this.speakerText.setEnabled(sentence.isEditingEnabled());
                this.contentText.setEnabled(sentence.isEditingEnabled());
                // The overlay catches touches while the sentence is not editable.
                this.transparentTouchView.setVisibility(sentence.isEditingEnabled() ? 8 : 0);
                // The row and the overlay use the same listener class with different second
                // arguments, so a click can be told apart by its source.
                this.itemView.setOnClickListener(new SentenceClickListener(sentence, 0));
                this.transparentTouchView.setOnClickListener(new SentenceClickListener(sentence, 1));
                this.speakerText.setOnEditorActionListener(EditorActionListener.adapterAction);
                this.contentText.setOnEditorActionListener(ClearFocusEditorActionListener.TRANSCRIPT_ITEM);
                this.speakerText.setOnFocusChangeListener(new SpeakerFocusListener(this, sentence));
                this.contentText.setOnFocusChangeListener(new TranscriptFocusListener(sentence, this));
                // A recycled row drops the watcher of the item it showed before.
                this.contentText.removeTextChangedListener(this.contentWatcher);
                // The watcher keeps the listItem captured in this bind, so later edits are
                // re-highlighted with that item's keyword and selection flag.
                this.contentText.addTextChangedListener(this.contentWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each edit rebuilds the highlight from the full new text, so the spans
                        // never lag behind the typing.
                        SentenceViewHolder.this.contentBackgroundText.setText(SentenceViewHolder.this.highlight(String.valueOf(s), ((TranscriptViewModel.ListItem.Sentence) listItem).getKeyword(), ((TranscriptViewModel.ListItem.Sentence) listItem).isSelected()));
                    }
                });
            }
        }

        // Colours the whole text when highlighted and marks every occurrence of the keyword.
        public final SpannableString highlight(String originText, String keyword, boolean highlighted) {
            // keyword must be non-null, because length() is called on it directly. Flag 33 is
            // SPAN_EXCLUSIVE_EXCLUSIVE.
            App app = App.getInstance();
            SpannableString spannableString = new SpannableString(originText);
            if (highlighted) {
                spannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(app, R.color.orange_25)), 0, originText.length(), 33);
            }
            // An empty keyword is skipped. Its length is 0, so matchStart would never move past a match.
            String nonEmptyKeyword = keyword.length() > 0 ? keyword : null;
            if (nonEmptyKeyword != null) {
                int matchStart = 0;
                // The search is case-sensitive and matches never overlap. For example, with
                // "abcab" and "ab": a match at 0 sets a span 0..2 and the search resumes at 2; a
                // match at 3 sets 3..5; the next search returns -1. With "aaa" and "aa" only 0..2
                // is marked.
                while (true) {
                    matchStart = StringsKt.indexOf(originText, nonEmptyKeyword, matchStart, false);
                    if (matchStart == -1) {
                        break;
                    }
                    int matchEnd = nonEmptyKeyword.length() + matchStart;
                    spannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(app, R.color.main_orange)), matchStart, matchEnd, 33);
                    matchStart = matchEnd;
                }
            }
            return spannableString;
        }
        /**
         * Shown or hidden on each bind, depending on whether editing is enabled.
         */
        public final View transparentTouchView;
    }

    public static final class SentenceDiffCallback extends DiffUtil.ItemCallback<TranscriptViewModel.ListItem> {
        @Override
        public boolean areContentsTheSame(TranscriptViewModel.ListItem oldItem, TranscriptViewModel.ListItem newItem) {
            // Relies on ListItem's equals; unequal items at the same identity are rebound.
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(TranscriptViewModel.ListItem oldItem, TranscriptViewModel.ListItem newItem) {
            // Identity is only the kind: any header matches any header and any sentence matches
            // any sentence. Whether a row changed is therefore decided by areContentsTheSame.
            if (oldItem instanceof TranscriptViewModel.ListItem.Header) {
                return newItem instanceof TranscriptViewModel.ListItem.Header;
            }
            if (oldItem instanceof TranscriptViewModel.ListItem.Sentence) {
                return newItem instanceof TranscriptViewModel.ListItem.Sentence;
            }
            // An item that is neither a header nor a sentence throws.
            throw new NoWhenBranchMatchedException();
        }
    }


    /**
     * Each constant both supplies the number used by getItemViewType and inflates its own layout.
     */
    public enum ViewType {
        HEADER {
            @Override
            public BaseViewHolder createViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transcript_header, parent, false);
                return new HeaderViewHolder(view);
            }
        },
        SENTENCE {
            @Override
            public BaseViewHolder createViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transcript_sentence, parent, false);
                return new SentenceViewHolder(view);
            }
        };

        public final int viewType;

        public abstract BaseViewHolder createViewHolder(ViewGroup parent);

        ViewType() {
            // Using the ordinal gives HEADER 0 and SENTENCE 1, which ViewType.values()[viewType]
            // in onCreateViewHolder turns back into the constant.
            this.viewType = ordinal();
        }
    }

    public TranscriptAdapter() {
        super(new SentenceDiffCallback());
    }

    @Override
    public int getItemViewType(int position) {
        TranscriptViewModel.ListItem listItem = getItem(position);
        if (listItem instanceof TranscriptViewModel.ListItem.Header) {
            return ViewType.HEADER.viewType;
        }
        if (listItem instanceof TranscriptViewModel.ListItem.Sentence) {
            return ViewType.SENTENCE.viewType;
        }
        // Any other kind of item throws rather than getting a row type.
        throw new NoWhenBranchMatchedException();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only numbers from getItemViewType reach here, so the index is always a valid ordinal.
        return ViewType.values()[viewType].createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is created by a ViewType constant as a
        // BaseViewHolder.
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        baseViewHolder.bind(getItem(position));
    }
}
