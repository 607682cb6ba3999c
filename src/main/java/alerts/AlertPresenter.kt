package alerts

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import tw.welvivel.Yating.Transcriber.types.Alert

/**
 * Shows an [Alert] as a dialog: the content's title and message, or its list of items, the
 * positive, negative and neutral buttons that are set, and whether a tap outside cancels it.
 */
class AlertPresenter {
    companion object {
        /** host is who asks (an [AlertHost], a fragment); without an activity nothing is shown. */
        fun show(host: Any?, activity: Activity?, alert: Alert) {
            if (activity == null || activity.isFinishing) return
            val content = alert.content
            val builder = AlertDialog.Builder(activity)
                .setTitle(content.title)
                .setCancelable(alert.cancelable)
            alert.alertItems?.let { builder.setItems(it.itemsId, it.listener) }
                ?: builder.setMessage(content.message)
            alert.positiveButton?.let { builder.setPositiveButton(it.textId, it.listener) }
            alert.negativeButton?.let { builder.setNegativeButton(it.textId, it.listener) }
            alert.neutralButton?.let { builder.setNeutralButton(it.textId, it.listener) }
            builder.create().show()
        }
    }
}
