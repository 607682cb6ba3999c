/*
 * Inflates the quota layout into this view at construction. setData then writes the three strings
 * into their text views as given, so the caller formats the amount and the date.
 */
package sections

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import tw.welvivel.Yating.Transcriber.R

/**
 * User page section with the remaining quota: title, amount and expiry date.
 */
class QuotaSectionView(context: Context) : LinearLayout(context) {
    data class Data(val title: String, val amount: String, val date: String)

    init {
        LayoutInflater.from(context).inflate(R.layout.section_quota, this, true)
    }

    fun setData(data: Data) {
        findViewById<TextView>(R.id.section_quota_title).text = data.title
        findViewById<TextView>(R.id.section_quota_amount).text = data.amount
        findViewById<TextView>(R.id.section_quota_date).text = data.date
    }
}
