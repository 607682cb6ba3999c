/*
 * Builds a multi-choice purpose question as a FlowLayout of CheckBoxes, one per entry in
 * mPurposeList. Each click recomputes validity through setValid(isValid()). Checking the STR_OTHER
 * box first opens a text-input dialog, and validity is recomputed when that dialog closes. getInfo
 * returns the labels of all checked boxes, including any custom text typed into that dialog.
 * Unlike CareerFragment, this page never calls goNext.
 */
package tw.welvivel.Yating.Transcriber.Survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.nex3z.flowlayout.FlowLayout
import tw.welvivel.Yating.Transcriber.R

class PurposeFragment: Fragment(), SurveyFragment {

    override var setValid: (Boolean) -> Unit = {}
    override var goNext: () -> Unit = {}

    /**
     * The check compares against the list entry captured in the loop, not the box's current label,
     * so the box still opens the dialog after its text has been replaced.
     */
    private val STR_OTHER = "其他"
    private val mPurposeList = listOf(
        "會議紀錄 - 6人以上", "會議紀錄 - 6人以下",
        "研討會、活動、課程", "訪談", "當字幕使用，無需紀錄",
        "個人記事用", STR_OTHER
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_purpose, container, false)

        for (purpose in mPurposeList) {
            val cbTag: CheckBox = inflater.inflate(R.layout.user_survey_chk, null) as CheckBox
            cbTag.text = purpose
            // The click listener runs after the box has toggled, so isChecked is the new state.
            // Unchecking the other box skips the dialog and goes straight to the else branch.
            cbTag.setOnClickListener {
                val ctx = context
                // Checking "other" asks the user to type a custom purpose
                if (STR_OTHER == purpose && ctx != null && cbTag.isChecked) {
                    val dialog: AlertDialog = AlertDialog.Builder(ctx)
                            .setView(layoutInflater.inflate(R.layout.dialog_single_input, null))
                            .create()
                    dialog.setTitle(getString(R.string.str_purpose))
                    dialog.setButton(
                            AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.confirm)
                    ) { di, i ->
                        if (dialog.findViewById<EditText>(R.id.edit_dialog)!!.text.isNotEmpty()) {
                            cbTag.text = dialog.findViewById<EditText>(R.id.edit_dialog)!!.text
                        }
                    }

                    // Dismissal covers both confirm and cancel. The box stays checked either way,
                    // so validity is recomputed here rather than in the button handler.
                    dialog.setOnDismissListener {
                        setValid(isValid())
                    }
                    dialog.show()
                    // The dialog's content view is only installed once the dialog is shown, so the
                    // EditText is filled with the current label after show(). Before that, the !!
                    // lookup would find nothing.
                    dialog.findViewById<EditText>(R.id.edit_dialog)!!.setText(cbTag.text)
                    dialog.findViewById<EditText>(R.id.edit_dialog)!!.requestFocus()
                } else {
                    setValid(isValid())
                }
            }

            view.findViewById<FlowLayout>(R.id.user_survey_purpose_layout).addView(cbTag)
        }

        return view
    }

    override fun isValid(): Boolean {
        val layout = requireView().findViewById<FlowLayout>(R.id.user_survey_purpose_layout)

        for (i in 0 until layout.childCount){
            val chk = requireView().findViewById<FlowLayout>(R.id.user_survey_purpose_layout).getChildAt(i)
            if ((chk is CheckBox) && (chk.isChecked)){
                return true
            }
        }
        return false
    }

    override fun getInfo(): JSONObject {
        val info = JSONObject()

        // The array is always present, even when it is empty because nothing is checked.
        info["purpose"] = JSONArray()

        val layout = requireView().findViewById<FlowLayout>(R.id.user_survey_purpose_layout)

        for (i in 0 until layout.childCount){
            val chk = requireView().findViewById<FlowLayout>(R.id.user_survey_purpose_layout).getChildAt(i)
            if ((chk is CheckBox) && (chk.isChecked)){
                (info["purpose"] as JSONArray).add(chk.text.toString())
            }
        }

        return info
    }

    override fun needLockPage(): Boolean {
        return false
    }
}
