/*
 * Looks up the row's basic TextView by id each time it is invoked.
 */
package tw.welvivel.Yating.Transcriber.fragment.user.ui

import android.widget.TextView
import tw.welvivel.Yating.Transcriber.R

class BasicTextLookup(private val row: UserPageRowBasic) : () -> TextView {

    override fun invoke(): TextView = row.findViewById(R.id.user_page_row_basic_text)
}
