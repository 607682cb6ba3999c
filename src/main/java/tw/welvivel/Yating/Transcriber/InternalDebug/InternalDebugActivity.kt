/*
 * Lets a debug user pick, add and delete speech server configurations (address plus pipeline) kept
 * in default shared preferences. The full list is stored as a Gson JSON array under one key, while
 * the chosen entry is stored as two separate address and pipeline strings. onCreate wires the
 * buttons and calls showItems, which seeds defaults when needed, ensures a valid selection and
 * rebuilds one radio button per entry in list order. Every select, delete or save reads the list
 * afresh from preferences, edits it, writes it back and redraws if the list changed.
 */
package tw.welvivel.Yating.Transcriber.InternalDebug

import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonParser

import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.Utils.Utils

class InternalDebugActivity: AppCompatActivity() {
    /**
     * Key for the JSON array of all saved configurations; the selection itself uses the separate
     * keys in setCurSetting.
     */
    private val SETTING_LIST = "interal_test_config_list"

    /**
     * Filled as a side effect of each getSettingList parse and offered as autocomplete
     * suggestions; values are only ever added, so those from deleted entries remain.
     */
    private val mAddressSet: MutableSet<String> = mutableSetOf()
    private val mPipelineSet: MutableSet<String> = mutableSetOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        Utils.enableToolbarBackKey(this, findViewById<Toolbar>(R.id.custom_toolbar_setting))

        setupBtnCallback()
        showItems()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true

        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    private fun setupBtnCallback() {
        findViewById<FloatingActionButton>(R.id.setting_add_btn).setOnClickListener {
            handleAddBtn()
        }

        findViewById<FloatingActionButton>(R.id.setting_cancel_btn).setOnClickListener {
            handleCancelBtn()
        }

        findViewById<FloatingActionButton>(R.id.setting_save_btn).setOnClickListener {
            handleSave()
        }

        // Sets the user survey flag to false and passes -3 to Utils.setNextUserSurveyAskCnt; the
        // pipeline list is untouched.
        findViewById<Button>(R.id.btn_user_survey).setOnClickListener {
            PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean(Utils.USER_SURVEY, false).apply()

            Utils.setNextUserSurveyAskCnt(this, -3)
        }
    }

    private fun showItems() {
        var curSetting = getCurSetting()
        val settingList = getSettingList()

        // An empty list, on first run or after every entry was deleted, is reseeded with four
        // built-in entries and saved, so first() below always has an element.
        if(settingList.isEmpty()) {
            settingList.add(PipelineData("正式版-中文", "wss://speech.example/ime/ws/1/", "ime"))
            settingList.add(PipelineData("正式版-英文", "wss://speech.example/ime/ws/1/", "ime-en"))
            settingList.add(PipelineData("測試版-Diarization", "wss://staging.speech.example/ime/ws/1/", "ime-spk"))
            settingList.add(PipelineData("測試版-Adapt", "wss://staging.speech.example/ime/ws/1/", "ime-adapt"))
            setSettingArray(settingList)
        }

        // Data class equality compares only address and pipeline, so a stored selection matches
        // its entry even though getCurSetting gives it an empty name. With nothing stored, the
        // empty strings match no entry, because handleSave rejects blank fields, so the first
        // entry becomes the selection.
        if(!settingList.contains(curSetting)) {
            curSetting = settingList.first()
            setCurSetting(curSetting)
        }

        // Buttons are rebuilt in list order, so a button's child index equals its entry's index in
        // the stored list; the click and long-press handlers rely on this.
        findViewById<RadioGroup>(R.id.setting_rdo_grp).removeAllViews()
        for(data in settingList) {
            val button = RadioButton(this)
            button.text = data.displayString
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.topMargin = convertDpToPx(20)
            button.layoutParams = layoutParams
            button.setPadding(convertDpToPx(20), 0, 0, 0)

            button.setOnClickListener { view ->
                handleRdoBtnClick(view)
            }

            button.setOnLongClickListener { view ->
                handleRdoBtnLongPress(view)
            }

            findViewById<RadioGroup>(R.id.setting_rdo_grp).addView(button)
            button.isChecked = curSetting == data
        }
    }

    private fun handleRdoBtnClick(view: View) {
        if (view is RadioButton && view.isChecked) {
            // Maps the tapped button back to its entry by child index and stores that entry's
            // address and pipeline as the selection.
            setCurSetting(getSettingList()[findViewById<RadioGroup>(R.id.setting_rdo_grp).indexOfChild(view)])
        }
    }

    /**
     * After confirmation, removes the entry at the button's child index, saves and redraws; if it
     * was the selection, showItems falls back to the first entry. Returning true consumes the long
     * press so the click handler does not also fire.
     */
    private fun handleRdoBtnLongPress(view: View) : Boolean {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.delete))
            .setPositiveButton(getString(R.string.confirm)) { _, _ ->
                if (view is RadioButton) {
                    val newList = getSettingList()
                    newList.removeAt(findViewById<RadioGroup>(R.id.setting_rdo_grp).indexOfChild(view))
                    setSettingArray(newList)
                    showItems()
                }
            }
            .setNegativeButton(getString(R.string.cancel)) { di, _ -> di.dismiss() }
            .show()
        return true
    }

    /**
     * Swaps the add button for save and cancel, shows a blank form and attaches fresh adapters
     * built from the current suggestion sets.
     */
    private fun handleAddBtn() {
        findViewById<FloatingActionButton>(R.id.setting_add_btn).hide()
        findViewById<FloatingActionButton>(R.id.setting_save_btn).show()
        findViewById<FloatingActionButton>(R.id.setting_cancel_btn).show()
        findViewById<CardView>(R.id.setting_add_dialog).visibility = View.VISIBLE
        findViewById<TextInputEditText>(R.id.setting_add_name).text?.clear()
        findViewById<TextInputAutoCompleteTextView>(R.id.setting_add_address).text?.clear()
        findViewById<TextInputAutoCompleteTextView>(R.id.setting_add_pipeline).text?.clear()

        findViewById<TextInputAutoCompleteTextView>(R.id.setting_add_address).setAdapter(
            ArrayAdapter<String>(this, android.R.layout.select_dialog_item, mAddressSet.toTypedArray()))
        // A threshold of 1 shows suggestions after the first typed character.
        findViewById<TextInputAutoCompleteTextView>(R.id.setting_add_address).threshold = 1

        findViewById<TextInputAutoCompleteTextView>(R.id.setting_add_pipeline).setAdapter(
            ArrayAdapter<String>(this, android.R.layout.select_dialog_item, mPipelineSet.toTypedArray()))
        findViewById<TextInputAutoCompleteTextView>(R.id.setting_add_pipeline).threshold = 1
    }

    private fun handleCancelBtn() {
        findViewById<FloatingActionButton>(R.id.setting_save_btn).hide()
        findViewById<FloatingActionButton>(R.id.setting_cancel_btn).hide()
        findViewById<CardView>(R.id.setting_add_dialog).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.setting_add_btn).show()
        hideSoftKeyboard()
    }

    private fun handleSave() {
        val newList = getSettingList()

        // All three fields are required; if any is empty, only a toast appears and the form stays
        // open.
        if(findViewById<TextInputEditText>(R.id.setting_add_name).text.isNullOrEmpty() ||
            findViewById<TextInputAutoCompleteTextView>(R.id.setting_add_address).text.isNullOrEmpty() ||
            findViewById<TextInputAutoCompleteTextView>(R.id.setting_add_pipeline).text.isNullOrEmpty()) {

            Toast.makeText(this,"有欄位沒有填",Toast.LENGTH_SHORT).show()

        } else {
            val name = findViewById<TextInputEditText>(R.id.setting_add_name).text.toString()
            val address = findViewById<TextInputAutoCompleteTextView>(R.id.setting_add_address).text.toString()
            val pipeline = findViewById<TextInputAutoCompleteTextView>(R.id.setting_add_pipeline).text.toString()
            // The new entry is appended last and is not selected automatically.
            newList.add(PipelineData(name, address, pipeline))
            setSettingArray(newList)
            handleCancelBtn()
            showItems()
        }
    }

    /**
     * Scales by horizontal dpi over DENSITY_MEDIUM (160): with xdpi 320, 20 dp gives round(20 *
     * 2.0) = 40 px.
     */
    private fun convertDpToPx(dp: Int): Int {
        val xdpi = resources.displayMetrics.xdpi
        return Math.round(dp * (xdpi / DisplayMetrics.DENSITY_MEDIUM))
    }

    /**
     * Only address and pipeline are stored; the name is dropped, so getCurSetting can rebuild only
     * a nameless entry.
     */
    private fun setCurSetting(setting: PipelineData) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putString("yating_debug_address", setting.address).apply()
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putString("yating_debug_pipeline", setting.pipeline).apply()
    }

    private fun setSettingArray(settingList: MutableList<PipelineData>) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putString(SETTING_LIST, Gson().toJson(settingList)).apply()
    }

    /**
     * Either key missing or empty yields an all-empty PipelineData.
     */
    private fun getCurSetting(): PipelineData {
        val address = PreferenceManager.getDefaultSharedPreferences(this).getString("yating_debug_address", "")
        val pipeline = PreferenceManager.getDefaultSharedPreferences(this).getString("yating_debug_pipeline", "")

        return if(address.isNullOrEmpty() || pipeline.isNullOrEmpty()) {
            PipelineData()

        } else {
            PipelineData(address, pipeline)
        }
    }

    /**
     * Each call returns a new mutable list, so callers may edit it but must save it with
     * setSettingArray; a missing or empty key yields an empty list.
     */
    private fun getSettingList(): MutableList<PipelineData> {
        val listStr = PreferenceManager.getDefaultSharedPreferences(this).getString(SETTING_LIST, null)
        return if (listStr.isNullOrEmpty()) {
            mutableListOf()

        } else {
            JsonParser().parse(listStr).asJsonArray.map {
                val result = Gson().fromJson(it, PipelineData::class.java)
                mAddressSet.add(result.address)
                mPipelineSet.add(result.pipeline)

                result
            }.toMutableList()
        }
    }

    private fun hideSoftKeyboard() {
    }
}
