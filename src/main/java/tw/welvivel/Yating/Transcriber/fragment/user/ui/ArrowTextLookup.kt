/*
 * Looks up the row's arrow TextView by id each time it is invoked.
 */
package tw.welvivel.Yating.Transcriber.fragment.user.ui

import android.widget.TextView
import tw.welvivel.Yating.Transcriber.R

class ArrowTextLookup(private val row: UserPageRowArrow) : () -> TextView {

    override fun invoke(): TextView = row.findViewById(R.id.user_page_row_arrow_text)
}
