/*
 * Runs Play in-app updates for one Activity through the Play Core AppUpdateManager. checkUpdate
 * fetches update info asynchronously. If a download has already finished, it shows a restart
 * dialog. Otherwise it picks an immediate or flexible flow from three things: whether the app
 * version is below the stored minimum, whether a day has passed since the last request, and which
 * update types Play allows. The flexible path registers installListener before starting, and
 * showUpdateDialog unregisters it. The last request time sits in the companion object, so every
 * instance in the process shares it.
 */
package tw.welvivel.Yating.Transcriber.manager

import android.app.Activity
import android.app.AlertDialog
import android.content.IntentSender
import android.content.SharedPreferences
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import rc.InstallStateListener
import rc.RestartClickListener
import tw.welvivel.Yating.Transcriber.R
import java.lang.reflect.InvocationTargetException
import java.util.Date

class UpdateManager(val activity: Activity) {
    var appUpdateManager: AppUpdateManager =
        AppUpdateManagerFactory.create(this.activity)
    val installListener = InstallStateListener(this)
    val appVersion = "3.6.4"

    // Compares the dotted version numbers of this app and the stored minimum version.
    fun isBelowMinVersion(): Boolean {
        // "3.6.4" becomes [3, 6, 4], and any part that is not an integer makes toInt throw
        // NumberFormatException.
        val versionList = appVersion.split(".").map { it.toInt() }
        val minVersionString =
            prefs.getString("APP_MIN_VERSION", null) ?: return false
        val minVersionList = minVersionString.split(".").map { it.toInt() }
        // Versions with different part counts, such as "3.6" against "3.6.4", are treated as not
        // below the minimum.
        if (versionList.size != minVersionList.size) return false
        // Parts are compared left to right, and the first difference decides: a minimum of "3.7.0"
        // gives 6 < 7, so true, while equal versions fall through to false.
        for (index in versionList.indices) {
            if (versionList[index] < minVersionList[index]) return true
            if (versionList[index] > minVersionList[index]) return false
        }
        return false
    }

    fun checkUpdate() {
        // The result arrives later on the task's listeners, so checkUpdate returns before any flow
        // starts.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask
            .addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                Log.d("UpdateManager", "appUpdateInfo $appUpdateInfo")
                when (appUpdateInfo.installStatus()) {
                    InstallStatus.DOWNLOADED -> {
                        // After the update is downloaded, show a dialog
                        // and request user confirmation to restart the app.
                        showUpdateDialog()
                    }
                    else        -> {
                        try {
                            // An update is requested only when Play reports one available and
                            // either the minimum version forces it or the suggestion interval has
                            // passed.
                            if ((isBelowMinVersion() || isNeedSuggestToCheckUpdate()) &&
                                appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            ) {
                                // Request the update.
                                if ((isBelowMinVersion() || !appUpdateInfo.isUpdateTypeAllowed(
                                        AppUpdateType.FLEXIBLE)) &&
                                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                                ) {
                                    // Immediate is chosen when the app is below the minimum or
                                    // flexible is not allowed, provided immediate is allowed, so a
                                    // below-minimum app with both types allowed gets the immediate
                                    // flow.
                                    appUpdateManager.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        AppUpdateType.IMMEDIATE,
                                        activity
                                    )
                                    // Recording the request time makes isNeedSuggestToCheckUpdate
                                    // return false for the next day.
                                    lastUpdateCheckTime = Date().time
                                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                    // Request the update.
                                    // Before starting an update, register a listener for updates.
                                    appUpdateManager.registerListener(installListener)
                                    appUpdateManager.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        AppUpdateType.FLEXIBLE,
                                        activity
                                    )
                                    // Stamps the time as on the immediate path, so both paths
                                    // share one interval.
                                    lastUpdateCheckTime = Date().time
                                }
                            } else if (isBelowMinVersion() &&
                                appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                            ) {
                                // An immediate update already in progress is resumed only when the
                                // app is below the minimum.
                                appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    activity
                                )
                            }
                        } catch (exception: IntentSender.SendIntentException) {
                            // On failure the update is only logged, and the next checkUpdate call
                            // tries again.
                            Log.e("UpdateManager", "startUpdateFlowForResult error $exception")
                        } catch (exception: InvocationTargetException) {
                            Log.e("UpdateManager", "startUpdateFlowForResult error $exception")
                        }
                    }
                }
            }.addOnFailureListener {

            }
    }

    fun showUpdateDialog() {
        // Unregisters before showing the dialog, whichever branch runs below.
        appUpdateManager.unregisterListener(installListener)
        if (!activity.isFinishing) {
            // The dialog cannot be cancelled, and the restart button is its only way to close.
            AlertDialog.Builder(activity)
                .setMessage(R.string.app_update_message)
                .setPositiveButton(R.string.app_update_restart,
                    RestartClickListener(this))
                .setCancelable(false)
                .create().show()
        } else {
            // A finishing activity cannot host the dialog, so the downloaded update is completed
            // at once.
            appUpdateManager.completeUpdate()
        }
    }

    companion object {
        @JvmField
        var lastUpdateCheckTime: Long = 0L

        @JvmField
        val prefs: SharedPreferences = sharedPreferences()

        /**
         * With lastUpdateCheckTime at 0, any current time exceeds the interval, so this returns
         * true.
         */
        fun isNeedSuggestToCheckUpdate(): Boolean {
            // Suggest again only after one day (in milliseconds) has passed.
            return Date().time - lastUpdateCheckTime > 86400000L
        }
    }
}
