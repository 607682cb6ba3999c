package alerts

import android.app.Activity
import tw.welvivel.Yating.Transcriber.types.Alert

/** A screen that shows alerts (MainActivity); the dialog is built by [AlertPresenter]. */
interface AlertHost {
    fun showAlert(activity: Activity?, alert: Alert) = AlertPresenter.show(this, activity, alert)
}
