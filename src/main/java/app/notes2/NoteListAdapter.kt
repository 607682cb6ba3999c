/*
 * Shows a note list in a RecyclerView where position 0 is a fixed description card and each later
 * position is one note, so a note's index is its position minus one. Each note row is a
 * swipe-reveal layout whose open state is kept by the shared ViewBinderHelper, keyed on note id,
 * with at most one row open. Taps on the row or its tabs reach the holder, which closes its swipe
 * and posts a NoteAction carrying the bound note id on the default EventBus. NoteListObserver
 * replaces notes and then calls notifyDataSetChanged.
 */
package app.notes2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import android.widget.ImageView
import android.widget.TextView

import org.greenrobot.eventbus.EventBus

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper

import app.notes.Note

import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.fragment.list.legacy.NoteActionType
import tw.welvivel.Yating.Transcriber.utils.Utils

class NoteListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One helper serves all rows, so swipe state outlives view recycling; its keys are note ids as
     * strings.
     */
    val swipeHelper = ViewBinderHelper()

    var notes: List<Note> = ArrayList()

    init {
        swipeHelper.setOpenOnlyOne(true)
    }

    // The first row is the description card, followed by one row per note.
    override fun getItemCount() = notes.size + 1

    /**
     * View type 0 is the description card and 1 is a note row, and onCreateViewHolder picks a
     * layout from these two values.
     */
    override fun getItemViewType(position: Int): Int = if(position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if(viewType == 0) DescriptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_transcript_card_descritption, parent, false))
        else NoteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_card_legacy, parent, false) as SwipeRevealLayout)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is NoteViewHolder -> if(position > 0) {
                // Binding by note id restores that note's open or closed state onto a recycled
                // layout; the position > 0 check keeps position - 1 from going negative.
                swipeHelper.bind(holder.swipeLayout, notes[position - 1].id.toString())
                val note = notes[position - 1]
                // Stored on every bind so later clicks dispatch the note now shown, not the note
                // the holder first showed.
                holder.noteId = note.id
                val important = note.blImportant
                holder.swipeLayout.findViewById<View>(R.id.highlight_bar).visibility = if (important) View.VISIBLE else View.INVISIBLE
                holder.swipeLayout.findViewById<ImageView>(R.id.icon_important).setBackgroundResource(if (important) R.drawable.favorite else R.drawable.unfavorite)
                holder.swipeLayout.findViewById<TextView>(R.id.note_title).text = note.title
                holder.swipeLayout.findViewById<TextView>(R.id.note_brief).apply { text = note.content.trim() }
                holder.swipeLayout.findViewById<TextView>(R.id.note_duration).text = Utils.formatDuration(note.duration.toInt(), false)
                holder.swipeLayout.findViewById<TextView>(R.id.note_date).text = Utils.formatRelativeTime(note.createTime)
                // Codes 0 to 3 map the info block and the important, share and delete tabs; the
                // listeners are set again on each bind so they point at this holder.
                holder.swipeLayout.findViewById<View>(R.id.note_info_block).setOnClickListener(NoteActionClickListener(holder, 0))
                holder.swipeLayout.findViewById<View>(R.id.important_tab).setOnClickListener(NoteActionClickListener(holder, 1))
                holder.swipeLayout.findViewById<View>(R.id.share_tab).setOnClickListener(NoteActionClickListener(holder, 2))
                holder.swipeLayout.findViewById<View>(R.id.delete_tab).setOnClickListener(NoteActionClickListener(holder, 3))
            }
        }
    }

    class DescriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<TextView>(R.id.description_card_text).apply {
                setText(R.string.list_description_legacy)
            }
        }
    }

    class NoteViewHolder(val swipeLayout: SwipeRevealLayout) : RecyclerView.ViewHolder(swipeLayout) {
        var noteId: Int = 0

        fun dispatchAction(type: NoteActionType) {
            // Closing first collapses the revealed tabs before any subscriber handles the action.
            swipeLayout.close(true)
            EventBus.getDefault().post(
                NoteAction(type, noteId)
            )
        }
    }
}
