/*
 * Observes one of two lists for the legacy list fragment, chosen by type: 0 runs the migration
 * check on the first app info, and any other value hands the notes to the list's adapter.
 */
package app.notes2

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import tw.welvivel.Yating.Transcriber.Migration.MigrationUtils

import app.notes.AppInfo
import app.notes.Note

import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.fragment.list.legacy.LegacyListFragment

class NoteListObserver(
    private val owner: LegacyListFragment,
    private val type: Int,
) : Observer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(param: Any?) {
        when (type) {
            0 -> {
                val infos = param as List<AppInfo>
                // Falls back to a default entry when the list is empty.
                MigrationUtils.checkMigration(owner.requireActivity(), if (infos.isEmpty()) AppInfo() else infos[0])
            }
            else -> {
                val notes = param as List<Note>
                (owner.view!!.findViewById<RecyclerView>(R.id.note_list).adapter as NoteListAdapter).apply {
                    // Replaces the whole list and redraws every row, including the description
                    // card; the fragment's view must exist and note_list must hold a
                    // NoteListAdapter.
                    this.notes = notes
                    notifyDataSetChanged()
                }
            }
        }
    }
}
