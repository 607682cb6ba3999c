package sections

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import tw.welvivel.Yating.Transcriber.R

/**
 * User page row that leads to another page: a title and an arrow.
 */
class LinkSectionView(context: Context) : LinearLayout(context) {
    data class Data(val title: String)

    init {
        LayoutInflater.from(context).inflate(R.layout.section_link, this, true)
    }

    fun setData(data: Data) {
        findViewById<TextView>(R.id.section_link_title).text = data.title
    }
}
