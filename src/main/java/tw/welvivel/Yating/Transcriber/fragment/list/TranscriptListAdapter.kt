/*
 * A RecyclerView ListAdapter that shows four kinds of ListItem. getItemViewType maps each kind to
 * a ViewType constant whose ordinal is the int view type, and onCreateViewHolder indexes back into
 * ViewType.values() to inflate the matching holder. Transcript rows are swipe-reveal layouts whose
 * hidden tab strip is rebuilt on every bind from the deletion flag, the transcript state and
 * ownership. Each tab click goes to TranscriptTabClickListener with an int action code. The diff
 * callback never matches loading or end-of-list items, so DiffUtil replaces them on every list
 * submission.
 */
package tw.welvivel.Yating.Transcriber.fragment.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.list.TranscriptClickListener
import app.list.TranscriptSwipeListener
import app.list.TranscriptTabClickListener
import app.transport.DispatchRunnable
import com.chauthai.swipereveallayout.SwipeRevealLayout
import tw.welvivel.Yating.Transcriber.App
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.models.TranscriptComprehensiveState
import tw.welvivel.Yating.Transcriber.models.TranscriptState
import tw.welvivel.Yating.Transcriber.widget.ASRTagContainerLayout

class TranscriptListAdapter : ListAdapter<TranscriptListViewModel.ListItem, TranscriptListAdapter.ItemViewHolder>(TranscriptDiffCallback()) {

    /**
     * Exposed as a plain field and handed to every swipe listener through this adapter; nothing in
     * this class reads or changes it.
     */
    @JvmField var swipeHolders = mutableSetOf<TranscriptViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // viewType is only ever an ordinal produced by getItemViewType, so this lookup
        // round-trips. Any other int would throw an index error.
        val dispatchedVH = ViewType.values()[viewType].createViewHolder(parent)
        if (dispatchedVH is TranscriptViewHolder) {
            // The swipe listener is attached once per holder here, not in bind, so it stays with
            // the holder as it is recycled across items.
            dispatchedVH.swipeLayout.setSwipeListener(TranscriptSwipeListener(this, dispatchedVH))
        }
        return dispatchedVH
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // The when has no else branch, so adding a ListItem variant will not compile until it is
        // mapped to a ViewType here.
        val type = when (item) {
            is TranscriptListViewModel.ListItem.DescriptionItem -> ViewType.DESCRIPTION
            is TranscriptListViewModel.ListItem.TranscriptItem -> ViewType.TRANSCRIPT
            is TranscriptListViewModel.ListItem.LoadMoreItem -> ViewType.LOADING
            is TranscriptListViewModel.ListItem.EndOfListItem -> ViewType.EMPTY
        }
        return type.viewTypeValue
    }


    abstract class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: TranscriptListViewModel.ListItem)
    }

    /**
     * Both callbacks share one test, so an item whose fields change is not "the same item" either.
     * DiffUtil then treats it as a removal plus an insertion rather than a change.
     */
    class TranscriptDiffCallback : DiffUtil.ItemCallback<TranscriptListViewModel.ListItem>() {
        override fun areItemsTheSame(
                oldItem: TranscriptListViewModel.ListItem,
                newItem: TranscriptListViewModel.ListItem
        ): Boolean = compareItems(oldItem, newItem)


        override fun areContentsTheSame(
                oldItem: TranscriptListViewModel.ListItem,
                newItem: TranscriptListViewModel.ListItem
        ): Boolean = compareItems(oldItem, newItem)

        /**
         * Loading and end-of-list items never match, even each other. For example, a loading item
         * present before and after a submit is removed and re-added. All other items compare with
         * equals.
         */
        fun compareItems(
                oldItem: TranscriptListViewModel.ListItem,
                newItem: TranscriptListViewModel.ListItem
        ) =
                if (
                        oldItem is TranscriptListViewModel.ListItem.LoadMoreItem
                        ||
                        newItem is TranscriptListViewModel.ListItem.LoadMoreItem
                        ||
                        oldItem is TranscriptListViewModel.ListItem.EndOfListItem
                        ||
                        newItem is TranscriptListViewModel.ListItem.EndOfListItem
                ) {
                    false
                } else oldItem == newItem
    }

    class DescriptionViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val descriptionText: TextView = itemView.findViewById(R.id.description_card_text)

        /**
         * Items of any other type are ignored, leaving the old text in place.
         */
        override fun bind(item: TranscriptListViewModel.ListItem) {
            if (item is TranscriptListViewModel.ListItem.DescriptionItem) {
                descriptionText.setText(item.textResId)
            }
        }
    }

    /**
     * The root inflated view is itself the SwipeRevealLayout, and every child view is looked up
     * once from it when the holder is created.
     */
    class TranscriptViewHolder(val swipeLayout: SwipeRevealLayout) : ItemViewHolder(swipeLayout) {
        val titleText: TextView = swipeLayout.findViewById(R.id.transcript_card_title_text)
        val dateText: TextView = swipeLayout.findViewById(R.id.transcript_card_date_text)
        val durationIcon: ImageView = swipeLayout.findViewById(R.id.transcript_card_duration_icon)
        val durationText: TextView = swipeLayout.findViewById(R.id.transcript_card_duration_text)
        val deleteDayCountText: TextView = swipeLayout.findViewById(R.id.transcript_card_delete_day_count_text)
        val stateText: TextView = swipeLayout.findViewById(R.id.transcript_card_state_text)
        val tagContainer: ASRTagContainerLayout = swipeLayout.findViewById(R.id.transcript_card_tag_container)

        /**
         * These are exposed as plain fields rather than Kotlin properties.
         */
        @JvmField val mainLayout: FrameLayout = swipeLayout.findViewById(R.id.transcript_main_layout)
        @JvmField val swipeContainer: FrameLayout = swipeLayout.findViewById(R.id.transcript_swipe_layout)
        val tabsLayout: LinearLayout = swipeLayout.findViewById(R.id.transcript_tabs_layout)
        val mainContentView: ConstraintLayout = swipeLayout.findViewById(R.id.transcript_main_content_view)
        val rightBackgroundView: View = swipeLayout.findViewById(R.id.transcript_swipe_layout_right_background_view)

        /**
         * Replaced on every bind with the bound transcript's id; it is null until the first bind.
         */
        var transcriptId: String? = null

        override fun bind(item: TranscriptListViewModel.ListItem) {
            if (item is TranscriptListViewModel.ListItem.TranscriptItem) {
                val transcript = item.transcript
                transcriptId = transcript.id
                titleText.text = transcript.meta.displayName
                dateText.text = transcript.formatCreateDate()
                durationText.text = transcript.meta.durationText
                // A value below 1 uses the fixed zero string. For example, 3 is formatted into
                // list_delete_day_count, while 0 or -2 both use list_delete_day_count_zero.
                deleteDayCountText.text =
                        if (transcript.remainingDays < 1) {
                            swipeLayout.context.getString(R.string.list_delete_day_count_zero)
                        } else {
                            swipeLayout.context.getString(R.string.list_delete_day_count, transcript.remainingDays)
                        }
                // Five days or fewer turn red, so 5 is red and 6 is black_75. A zero count shows
                // the zero string in red.
                deleteDayCountText.setTextColor(
                        ContextCompat.getColor(
                                App.getInstance(),
                                if (transcript.remainingDays <= 5) {
                                    R.color.red
                                } else {
                                    R.color.black_75
                                }
                        )
                )
                // The comprehensive state is recomputed for each use in this bind rather than
                // stored once.
                stateText.text = transcript
                        .toComprehensiveState()
                        .description
                        .text
                stateText.setTextColor(
                        transcript
                                .toComprehensiveState()
                                .description
                                .color
                )
                // A transcript with no tags shows the app name as its only tag, in the lighter
                // black_75 colour, so the container is never empty.
                if (transcript.tags.isEmpty()) {
                    tagContainer.setTagTextColor(ContextCompat.getColor(App.getInstance(), R.color.black_75))
                    tagContainer.addTagsWithPrefix(
                            listOf(App.getInstance().getString(R.string.app_name)),
                            "#"
                    )
                } else {
                    tagContainer.setTagTextColor(ContextCompat.getColor(App.getInstance(), R.color.black_100))
                    tagContainer.addTagsWithPrefix(transcript.tags, "#")
                }
                // Only a completed transcript shows its tags; every other state shows the state
                // text in their place.
                if (transcript.toComprehensiveState() == TranscriptComprehensiveState.Completed.INSTANCE) {
                    tagContainer.visibility = View.VISIBLE
                    stateText.visibility = View.GONE
                } else {
                    tagContainer.visibility = View.GONE
                    stateText.visibility = View.VISIBLE
                }
                // Deleted transcripts show the remaining-days count in place of the duration icon
                // and text.
                if (transcript.isDeleted) {
                    deleteDayCountText.visibility = View.VISIBLE
                    durationIcon.visibility = View.GONE
                    durationText.visibility = View.GONE
                } else {
                    deleteDayCountText.visibility = View.GONE
                    durationIcon.visibility = View.VISIBLE
                    durationText.visibility = View.VISIBLE
                }
                // Holders are recycled, so the old tabs must be cleared first. Otherwise tabs from
                // an earlier transcript would pile up.
                tabsLayout.removeAllViews()
                // Tabs are added left to right, and each one also sets the right background view,
                // so the last tab added decides its colour. A deleted item gets Restore (code 3)
                // then Delete (code 2), which ends on the black background.
                when {
                    transcript.isDeleted -> {
                        LayoutInflater.from(swipeLayout.context)
                                .inflate(
                                        R.layout.item_swipe_cell,
                                        tabsLayout,
                                        false
                                )
                                .apply {
                                    findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.button_app_function_delete_icon_return)
                                    findViewById<TextView>(R.id.text).setText(R.string.restore)
                                    setBackgroundResource(R.drawable.swipe_cell_background_main_orange)
                                    tabsLayout.addView(this)
                                    setOnClickListener(TranscriptTabClickListener(this@TranscriptViewHolder, 3))
                                }
                        rightBackgroundView.setBackgroundResource(R.drawable.swipe_cell_background_main_orange)
                        addDeleteTab(tabsLayout)
                    }
                    !transcript.isDeleted -> {
                        when (transcript.state) {
                            TranscriptState.COMPLETED -> {
                                // A completed transcript still in speaker distinguishing gets no
                                // Export tab (code 1); it can only get Delete.
                                if (transcript.toComprehensiveState() !is TranscriptComprehensiveState.Processing.SpeakerDistinguishing) {
                                    LayoutInflater.from(swipeLayout.context)
                                            .inflate(
                                                    R.layout.item_swipe_cell,
                                                    tabsLayout,
                                                    false
                                            )
                                            .apply {
                                                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.button_app_function_share_icon_share)
                                                findViewById<TextView>(R.id.text).setText(R.string.export)
                                                setBackgroundResource(R.drawable.swipe_cell_background_main_orange)
                                                tabsLayout.addView(this)
                                                setOnClickListener(TranscriptTabClickListener(this@TranscriptViewHolder, 1))
                                            }
                                    rightBackgroundView.setBackgroundResource(R.drawable.swipe_cell_background_main_orange)
                                }
                                // Delete appears only for the owner. A completed, non-owned
                                // transcript in speaker distinguishing therefore gets no tabs.
                                if (transcript.isOwner) {
                                    addDeleteTab(tabsLayout)
                                }
                            }
                            // A transcript still in progress gets only Cancel (code 0), on red,
                            // whatever its owner, and no Delete.
                            TranscriptState.PROCESSING, TranscriptState.WAITING -> {
                                LayoutInflater.from(swipeLayout.context)
                                        .inflate(
                                                R.layout.item_swipe_cell,
                                                tabsLayout,
                                                false
                                        )
                                        .apply {
                                            findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.button_app_function_delete_icon_delete)
                                            findViewById<TextView>(R.id.text).setText(R.string.cancel)
                                            setBackgroundResource(R.drawable.swipe_cell_background_red)
                                            tabsLayout.addView(this)
                                            setOnClickListener(TranscriptTabClickListener(this@TranscriptViewHolder, 0))
                                        }
                                rightBackgroundView.setBackgroundResource(R.drawable.swipe_cell_background_red)
                            }
                            else -> {
                                // Any other state offers Delete to the owner alone; a non-owner
                                // gets an empty tab strip.
                                if (transcript.isOwner) {
                                    addDeleteTab(tabsLayout)
                                }
                            }
                        }
                    }
                }
                // The listener is rebuilt each bind so it carries the transcript now shown, not
                // one from an earlier bind of this holder.
                mainContentView.setOnClickListener(
                        TranscriptClickListener(this@TranscriptViewHolder, transcript)
                )
                // Queued on the main layout, so the runnable runs after this bind returns.
                mainLayout.post(
                        DispatchRunnable(this@TranscriptViewHolder)
                )
            }
        }

        /**
         * Adds the Delete tab (code 2) on black and sets the right background to match; the
         * callers pass the holder's own tabsLayout.
         */
        fun addDeleteTab(tabsLayout: ViewGroup) {
            LayoutInflater.from(swipeLayout.context)
                    .inflate(
                            R.layout.item_swipe_cell,
                            tabsLayout,
                            false
                    )
                    .apply {
                        findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.button_app_function_delete_icon_delete)
                        findViewById<TextView>(R.id.text).setText(R.string.delete)
                        setBackgroundResource(R.drawable.swipe_cell_background_black_100)
                        tabsLayout.addView(this)
                        setOnClickListener(TranscriptTabClickListener(this@TranscriptViewHolder, 2))
                    }
            rightBackgroundView.setBackgroundResource(R.drawable.swipe_cell_background_black_100)
        }
    }

    /**
     * The loading and empty rows are static layouts, so binding them has nothing to update.
     */
    class LoadingViewHolder(itemView: View) : ItemViewHolder(itemView) {
        override fun bind(item: TranscriptListViewModel.ListItem) {

        }
    }

    class EmptyViewHolder(itemView: View) : ItemViewHolder(itemView) {
        override fun bind(item: TranscriptListViewModel.ListItem) {

        }
    }

    /**
     * Each constant inflates its own layout without attaching it to the parent, as RecyclerView
     * requires. TRANSCRIPT casts its root to SwipeRevealLayout, so that layout's root must be one.
     */
    enum class ViewType {
        DESCRIPTION {
            override fun createViewHolder(parent: ViewGroup) =
                    DescriptionViewHolder(
                            LayoutInflater.from(parent.context)
                                    .inflate(
                                            R.layout.item_list_transcript_card_descritption,
                                            parent,
                                            false
                                    )
                    )

        },
        TRANSCRIPT {
            override fun createViewHolder(parent: ViewGroup) =
                    TranscriptViewHolder(
                            LayoutInflater.from(parent.context)
                                    .inflate(
                                            R.layout.item_list_transcript_card,
                                            parent,
                                            false
                                    ) as SwipeRevealLayout
                    )
        },
        LOADING {
            override fun createViewHolder(parent: ViewGroup) =
                    LoadingViewHolder(
                            LayoutInflater.from(parent.context)
                                    .inflate(
                                            R.layout.item_list_transcript_loading,
                                            parent,
                                            false
                                    )
                    )
        },
        EMPTY {
            override fun createViewHolder(parent: ViewGroup) =
                    EmptyViewHolder(
                            LayoutInflater.from(parent.context)
                                    .inflate(
                                            R.layout.item_list_transcript_empty,
                                            parent,
                                            false
                                    )
                    )
        };

        abstract fun createViewHolder(parent: ViewGroup): ItemViewHolder

        /**
         * The int view type is the ordinal, so reordering the constants changes the ints.
         * getItemViewType and onCreateViewHolder both go through this enum, so they stay
         * consistent.
         */
        val viewTypeValue = ordinal
    }
}
