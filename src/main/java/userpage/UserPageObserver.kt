/*
 * Pushes each emitted bitmap into the fragment's avatar ImageView when built with type 0, and
 * ignores updates for any other type. A null bitmap clears the image, and an update arriving after
 * the fragment's view is gone is dropped by the safe calls.
 */
package userpage

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.lifecycle.Observer
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.fragment.user.UserPageFragment

/**
 * Observers of the user page; type 0 shows the account's avatar.
 */
class UserPageObserver(private val fragment: UserPageFragment, private val type: Int) : Observer<Bitmap?> {
    override fun onChanged(value: Bitmap?) {
        when (type) {
            0 -> fragment.view?.findViewById<ImageView>(R.id.user_page_avatar_image)?.setImageBitmap(value)
        }
    }
}
