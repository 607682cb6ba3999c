/*
 * Looks up the info row's title TextView by id each time it is invoked.
 */
package tw.welvivel.Yating.Transcriber.fragment.user.ui

import android.widget.TextView
import tw.welvivel.Yating.Transcriber.R

class TitleTextLookup(private val row: UserPageRowInfo) : () -> TextView {

    override fun invoke(): TextView = row.findViewById(R.id.user_page_row_info_title_text)
}
