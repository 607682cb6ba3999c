/*
 * Builds a single-choice career question as a FlowLayout of RadioButtons, one per entry in
 * mCareerList. Since the buttons share no RadioGroup, each button's checked listener clears the
 * others, so at most one stays checked. A new check calls setValid(true) and then goNext().
 * isValid and getInfo later read the checked state back from the layout's children, so they need
 * the view from onCreateView to exist.
 */
package tw.welvivel.Yating.Transcriber.Survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import com.nex3z.flowlayout.FlowLayout
import tw.welvivel.Yating.Transcriber.R

class CareerFragment: Fragment(), SurveyFragment{

    /**
     * Callbacks are assigned by whoever holds the fragment; the defaults do nothing, so a check
     * made before they are set only updates the buttons.
     */
    override var setValid: (Boolean) -> Unit = {}
    override var goNext: () -> Unit = {}

    /**
     * Each entry becomes one button, in this order. The text of the checked button is what getInfo
     * reports.
     */
    private val mCareerList = listOf(
        "軍公教", "製造業", "服務業", "金融保險業",
        "百貨/零售業", "資訊科技業", "醫療相關產業", "觀光/旅遊業", "農工漁牧業",
        "媒體出版業", "學生", "自由業", "其他"
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_career, container, false)

        for (career in mCareerList) {
            val cbTag: RadioButton = inflater.inflate(R.layout.user_survey_rdo, null) as RadioButton
            cbTag.text = career
            // Buttons are not in a RadioGroup, so uncheck the others manually
            cbTag.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked){
                    val layout = view.findViewById<FlowLayout>(R.id.user_survey_career_layout)

                    // Unchecking another button fires that button's own listener with isChecked
                    // false, which does nothing, so the loop does not recurse.
                    for (i in 0 until layout.childCount){
                        val chk = view.findViewById<FlowLayout>(R.id.user_survey_career_layout).getChildAt(i)
                        if ((chk is RadioButton) && (buttonView != chk)){
                            chk.isChecked = false
                        }
                    }
                    // Every new selection reports valid and advances at once. Tapping a button
                    // that is already checked leaves it checked and fires no listener.
                    setValid(true)
                    goNext()
                }
            }

            view.findViewById<FlowLayout>(R.id.user_survey_career_layout).addView(cbTag)
        }

        return view
    }

    override fun isValid(): Boolean {
        val layout = requireView().findViewById<FlowLayout>(R.id.user_survey_career_layout)

        for (i in 0 until layout.childCount){
            val chk = requireView().findViewById<FlowLayout>(R.id.user_survey_career_layout).getChildAt(i)
            if ((chk is RadioButton) && (chk.isChecked)){
                return true
            }
        }
        return false
    }

    override fun getInfo(): JSONObject {
        val info = JSONObject()

        val layout = requireView().findViewById<FlowLayout>(R.id.user_survey_career_layout)

        for (i in 0 until layout.childCount){
            val chk = requireView().findViewById<FlowLayout>(R.id.user_survey_career_layout).getChildAt(i)
            if ((chk is RadioButton) && (chk.isChecked)){
                // Only the first checked button is read, and the manual unchecking keeps that to
                // one. With none checked, the object has no career key.
                info["career"] = chk.text
                break
            }
        }

        return info
    }

    override fun needLockPage(): Boolean {
        return true
    }
}
