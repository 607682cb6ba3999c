/*
 * Shows a privacy-consent screen on which a checkbox gates the start button. A link opens the
 * privacy website through an ACTION_VIEW intent. Ticking the box enables the button and turns its
 * text orange; unticking disables it and turns it white. The box starts from the agreement state
 * Utils reports. Pressing the button stores agreement, moves to the next activity and closes this
 * one.
 */
package tw.welvivel.Yating.Transcriber

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import tw.welvivel.Yating.Transcriber.Utils.Utils

class PrivacyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy)

        findViewById<TextView>(R.id.privacy_link).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(getString(R.string.yating_privacy_website))
            startActivity(intent)
        }

        findViewById<CheckBox>(R.id.chk_privacy).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.btn_start_to_use).isEnabled = isChecked
            when (isChecked) {
                true -> findViewById<Button>(R.id.btn_start_to_use).setTextColor(Utils.getColor(this, R.color.colorOrange))
                else -> findViewById<Button>(R.id.btn_start_to_use).setTextColor(Utils.getColor(this, R.color.colorWhite))
            }
        }


        // Set after the listener is attached, so that when the stored state differs from the
        // layout's default, the listener updates the button as well.
        findViewById<CheckBox>(R.id.chk_privacy).isChecked = Utils.isAgreePrivacy(this)
        findViewById<Button>(R.id.btn_start_to_use).setOnClickListener {
            startToUse()
        }
    }
    
    override fun onResume() {
        super.onResume()
        window.statusBarColor = Utils.getColor(this, R.color.colorBackgroundDark)
    }

    fun startToUse() {
        // Checked again so agreement is stored only while the box is ticked.
        if (findViewById<CheckBox>(R.id.chk_privacy).isChecked) {
            Utils.setAgreePrivacy(this)
            Utils.goToNextActivity(this)
            finish()
        }
    }
}
