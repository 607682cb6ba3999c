package sections

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import tw.welvivel.Yating.Transcriber.R

/**
 * User page row that acts as a button: one centred title.
 */
class ButtonSectionView(context: Context) : LinearLayout(context) {
    data class Data(val title: String)

    init {
        LayoutInflater.from(context).inflate(R.layout.section_button, this, true)
    }

    fun setData(data: Data) {
        findViewById<TextView>(R.id.section_button_title).text = data.title
    }
}
