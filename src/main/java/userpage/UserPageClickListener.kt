/*
 * Routes taps on the user page by the row index fixed at construction. Indexes 0 and 1 open the
 * in-app web view with a WebPage argument, and 2 navigates to the report destination. Index 3
 * shows a confirmation dialog whose confirm button is handled by a DialogClickListener built on
 * the fragment. Any other index does nothing.
 */
package userpage

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import app.handlers.DialogClickListener
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.fragment.user.UserPageFragment
import tw.welvivel.Yating.Transcriber.types.WebPage

/**
 * Rows of the user page: 0 the purchase page, 1 the FAQ, 2 the report page, 3 log out.
 */
class UserPageClickListener(private val fragment: UserPageFragment, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> openWebPage(WebPage.PURCHASE)
            1 -> openWebPage(WebPage.FAQ)
            2 -> fragment.findNavController().navigate(R.id.nav_report)
            // Cancel gets a null listener, so it only dismisses the dialog; all confirm-side work
            // happens in DialogClickListener.
            3 -> AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.alert_general_log_out_title)
                .setMessage(R.string.alert_general_log_out_message)
                .setPositiveButton(R.string.confirm, DialogClickListener(fragment))
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    private fun openWebPage(page: WebPage) {
        // The web view destination receives the page under the key "page" as a Serializable, so
        // WebPage must stay Serializable and the key must match what the destination reads.
        fragment.findNavController().navigate(R.id.nav_web_view, Bundle().apply { putSerializable("page", page) })
    }
}
