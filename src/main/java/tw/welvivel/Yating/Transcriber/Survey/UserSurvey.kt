/*
 * Runs a two-page user survey in a view pager that starts with paging disabled, and sends the
 * answers once they are valid. The adapter builds each page from the class list and wires two
 * callbacks into it: setValid reports whether that page's answers are complete, and goNext asks to
 * move on. setPagerValid opens paging and shows the send button only when every attached survey
 * fragment is valid. Sending merges the valid fragments' getInfo maps into one JSON object, logs
 * it through FirebaseUtils, shows a closing dialog and marks the survey done in the prefs.
 */
package tw.welvivel.Yating.Transcriber.Survey

import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSONObject
import android.widget.Button
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.Utils.FirebaseUtils
import tw.welvivel.Yating.Transcriber.Utils.Utils

class UserSurvey : AppCompatActivity() {
    private val btn_send_survey by lazy { findViewById<Button>(R.id.btn_send_survey) }
    private val user_survey_pager by lazy { findViewById<MyViewPager>(R.id.user_survey_pager) }
    /**
     * Page order of the survey; the adapter's count and goToNextPage's upper bound both come from
     * this list, so adding a class here adds a page.
     */
    private val mFragmentList = listOf(
        CareerFragment::class.java,
        PurposeFragment::class.java
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_survey)

        // backpress
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        Utils.enableToolbarBackKey(this, toolbar)

        // After one tap the button stays disabled, so a further tap cannot log the survey again.
        btn_send_survey.setOnClickListener {
            sendSurvey()
            btn_send_survey.isEnabled = false
        }

        // set up viewpager
        user_survey_pager.adapter = MyAdapter(supportFragmentManager)
        // Paging stays locked until a page reports valid answers through setValid.
        user_survey_pager.setPagingEnabled(false)
        user_survey_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // check whether the selected page is valid
                val fragment = getSurveyFragmentByPosition(position)
                // Only pages that ask for a lock re-apply it on selection, so arriving on such a
                // page opens paging exactly when its answers are already valid.
                if (fragment?.needLockPage() == true) {
                    user_survey_pager.setPagingEnabled(fragment.isValid())
                }
            }
        })
    }

    override fun onResume() {
        // Set on each resume, so the color is re-applied whenever the activity returns to the
        // foreground.
        window.statusBarColor = Utils.getColor(this, R.color.colorOrange)
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar back arrow arrives as the home item; it closes the survey without
            // sending anything.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    inner class MyAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Each callback captures this page's position, so goNext always advances from the
            // page that raised it.
            val fragment: Fragment = mFragmentList[position].newInstance() as Fragment
            // Fragments that are not SurveyFragment are returned without callbacks.
            if (fragment is SurveyFragment)  {
                fragment.setValid = {
                    blValid: Boolean -> setPagerValid(blValid)
                }
                fragment.goNext = { goToNextPage(position) }
            }
            return fragment
        }
        // Pages restored after a recreation (a rotation) come back from the fragment manager
        // without getItem, so their callbacks are set here as well.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            if (fragment is SurveyFragment) {
                fragment.setValid = { blValid: Boolean -> setPagerValid(blValid) }
                fragment.goNext = { goToNextPage(position) }
            }
            return fragment
        }
        override fun getCount(): Int {
            return mFragmentList.size
        }
    }

    /**
     * Paging follows the reported value alone, while the button also needs every SurveyFragment
     * the fragment manager holds to be valid. For example, if page 0 reports true but attached
     * page 1 is not yet valid, paging opens and the button stays hidden.
     */
    internal fun setPagerValid(blValid: Boolean) {
        var blFinalValid = blValid
        // A false report skips the scan, so the button hides at once.
        if (blFinalValid) {
            for (fragment in supportFragmentManager.fragments) {
                if (fragment !is SurveyFragment) {
                    continue
                }
                if (!fragment.isValid()) {
                    blFinalValid = false
                    break
                }
            }
        }
        user_survey_pager.setPagingEnabled(blValid)
        btn_send_survey.visibility = if (blFinalValid) View.VISIBLE else View.GONE
    }

    /**
     * The position is that of the page that raised goNext; on the last page, 1 + 1 equals the list
     * size of 2, so nothing moves.
     */
    internal fun goToNextPage(position: Int) {
        val nextPagePosition = position + 1

        if (nextPagePosition < mFragmentList.size) {
            // The slide runs 300 ms later on the thread that called this method.
            Handler().postDelayed({
                user_survey_pager.setCurrentItem(nextPagePosition, true)
            }, 300)
        }
    }

    // -------------------------------------------
    // private function
    // -------------------------------------------
    private fun getSurveyFragmentByPosition(position: Int) : SurveyFragment? {
        // FragmentPagerAdapter tags its fragments as android:switcher:<viewId>:<position>, so this
        // finds the page the adapter created at that position.
        return supportFragmentManager.findFragmentByTag(
            "android:switcher:${user_survey_pager.id}:$position") as SurveyFragment
    }

    private fun sendSurvey() {
        val json = JSONObject()

        // merge all fragment data
        for (fragment in supportFragmentManager.fragments) {
            if (fragment !is SurveyFragment) {
                continue
            }
            // Invalid pages add nothing; among valid ones, putAll lets a later fragment's key
            // overwrite an earlier one with the same name.
            if (!fragment.isValid()) {
                continue
            }

            json.putAll(fragment.getInfo())
        }

        // send to firebase log
        FirebaseUtils.logUserSurvey(this, json)

        // show dialog
        val view = layoutInflater.inflate(R.layout.dialog_finish_user_survey, null)
        val alert = AlertDialog.Builder(this)
                .setView(view)

        // Cancelling the dialog closes the activity early; otherwise the delayed call closes it
        // after 5000 ms.
        alert.setOnCancelListener { finish() }
        alert.show()
        Handler().postDelayed({ finish() }, 5000)

        // set prefs
        Utils.setUserSurveyDone(this)
    }
}
