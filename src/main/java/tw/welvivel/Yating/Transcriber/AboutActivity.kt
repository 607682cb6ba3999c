package tw.welvivel.Yating.Transcriber

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import pub.devrel.easypermissions.EasyPermissions
import tw.welvivel.Yating.Transcriber.Utils.Utils

/**
 * About screen. Started by Utils.goToNextActivity with REQUEST_PERMISSION on the first run or
 * while a permission of Utils.permissionList is missing: the continue button then asks for them,
 * marks the first run done and goes on. From the notes list's menu it only shows the text.
 */
class AboutActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val btnContinue = findViewById<Button>(R.id.btn_about_continue)
        if (intent.getBooleanExtra("REQUEST_PERMISSION", false)) {
            btnContinue.visibility = View.VISIBLE
            btnContinue.setOnClickListener { requestPermissionAndGo() }
        }
    }

    private fun requestPermissionAndGo() {
        if (EasyPermissions.hasPermissions(this, *Utils.permissionList)) {
            Utils.setNotFirstTime(this)
            Utils.goToNextActivity(this)
            finish()
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.about_content), REQUEST_CODE, *Utils.permissionList)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.hasPermissions(this, *Utils.permissionList)) requestPermissionAndGo()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {}

    companion object {
        private const val REQUEST_CODE = 1
    }
}
