/*
 * Finds the info row's content TextView by id anew on every invocation.
 */
package tw.welvivel.Yating.Transcriber.fragment.user.ui

import android.widget.TextView
import tw.welvivel.Yating.Transcriber.R

class ContentTextLookup(private val row: UserPageRowInfo) : () -> TextView {

    override fun invoke(): TextView = row.findViewById(R.id.user_page_row_info_content_text)
}
