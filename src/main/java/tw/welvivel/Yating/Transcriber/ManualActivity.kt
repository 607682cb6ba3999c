package tw.welvivel.Yating.Transcriber

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * User manual screen, opened from the notes list's menu.
 */
class ManualActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manual)
    }
}
