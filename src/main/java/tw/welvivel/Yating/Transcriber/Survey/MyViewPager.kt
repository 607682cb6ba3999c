/*
 * Is a ViewPager whose swipe paging can be switched off. While mPagingEnabled is false, both touch
 * handlers return false without calling ViewPager, so the user cannot drag between pages.
 */
package tw.welvivel.Yating.Transcriber.Survey

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MyViewPager: ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Starts true, so the pager swipes like a plain ViewPager until setPagingEnabled(false).
     */
    private var mPagingEnabled = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return mPagingEnabled && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mPagingEnabled && super.onTouchEvent(event)
    }

    fun setPagingEnabled(enable: Boolean) {
        this.mPagingEnabled = enable
    }

}
