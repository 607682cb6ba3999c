/*
 * Builds the footer once, at construction: it inflates its layout into itself and fills the text
 * from the installed package's version name. Nothing updates it later.
 */
package sections

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import tw.welvivel.Yating.Transcriber.R

/**
 * Footer of the user page: the app's version.
 */
class FooterSectionView(context: Context) : LinearLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.section_footer, this, true)
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        findViewById<TextView>(R.id.section_footer_text).text = context.getString(R.string.user_page_version, versionName)
    }
}
