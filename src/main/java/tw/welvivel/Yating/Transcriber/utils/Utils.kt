/*
 * Collects app-wide helpers in one object: timestamp and duration formatting, flags kept in the
 * default shared preferences, the recordings folder on external storage, launch routing, and small
 * UI and unit conversions. goToNextActivity reads the first-time and privacy flags and checks
 * every entry of permissionList to pick the about screen, the privacy screen or the note list. The
 * note list is reached only after setNotFirstTime and setAgreePrivacy have both run and all
 * permissions are granted. setDefaultServiceIntent fills a service intent from the native key, the
 * unique id and a note.
 */
package tw.welvivel.Yating.Transcriber.Utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.preference.PreferenceManager
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.orhanobut.logger.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import pub.devrel.easypermissions.EasyPermissions
import tw.welvivel.Yating.Controller.Asr.YatingAsrDefine
import tw.welvivel.Yating.Transcriber.AboutActivity
import tw.welvivel.Yating.Transcriber.Audio.AudioConfig
import app.notes.Note
import tw.welvivel.Yating.Transcriber.Database.NoteViewModel
import tw.welvivel.Yating.Transcriber.NoteListActivity
import tw.welvivel.Yating.Transcriber.PrivacyActivity
import tw.welvivel.Yating.Transcriber.R

object Utils
{
    val FIRST_TIME: String = "is_first_time"
    val AGREE_PRIVACY: String = "is_agree_privacy"
    val USER_SURVEY: String = "user_survey"
    val USER_SURVEY_ASK_COUNT: String = "user_survey_ask_count"
    val MEET_STAR_RATE_THRESHOLD: String = "meet_star_rate_threshold"
    private const val FOLDER_NAME = "Yating/Transcriber"
    // Shared nullable slot; nothing in this object assigns or reads it, so whoever uses it must
    // set it first and cope with null.
    var noteModel: NoteViewModel? = null
    // goToNextActivity requires every one of these to be granted before leaving the about screen
    // path.
    val permissionList = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.INTERNET,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.BLUETOOTH
    )

    // The value is treated as epoch milliseconds by both DateUtils.isToday and SimpleDateFormat.
    // With a context, a time today at 14:05:09 renders as the localized today word plus 14:05:09.
    // Without a context, the result is always the absolute yyyy.MM.dd form.
    fun getDateString(sec: Long, context: Context? = null): String {
        if (context != null)
        {
            return when
            {
                DateUtils.isToday(sec) -> SimpleDateFormat("${context.getString(R.string.today)} HH:mm:ss", Locale.getDefault()).format(
                    sec
                )
                // Adding one day and testing isToday matches any moment during the previous
                // calendar day.
                DateUtils.isToday(sec + DateUtils.DAY_IN_MILLIS) -> SimpleDateFormat("${context.getString(
                    R.string.yesterday)} HH:mm:ss", Locale.getDefault()).format(
                    sec
                )
                else -> SimpleDateFormat("yyyy.MM.dd ${"HH:mm:ss"}", Locale.getDefault()).format(sec)
            }
        }
        else
            return SimpleDateFormat("yyyy.MM.dd ${"HH:mm:ss"}", Locale.getDefault()).format(sec)
    }

    fun getTimeString(sec: Long):String
    {
        // Input is whole seconds; 3725 gives 01:02:05, and hours do not wrap, so 360000 gives
        // 100:00:00.
        return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)
    }

    fun getCurrentTimeInMillis(): Long
    {
        return System.currentTimeMillis()
    }

    val currentTimeInMillis: Long
        // The JvmName keeps this getter from clashing with getCurrentTimeInMillis, which has the
        // same JVM signature.
        @JvmName("currentTimeInMillisValue") get() = getCurrentTimeInMillis()

    fun getCurrentTimeInSec(): Double
    {
        return getCurrentTimeInMillis().toDouble() / 1000.0
    }

    fun getFileDurationSec(file: File): Long
    {
        if(!file.exists()) return 0L
        // Bytes of raw PCM per second; for instance, 16000 samples/s at 2 bytes on 1 channel is
        // 32000, so a 96000-byte file gives 3. Integer division drops any partial second.
        val pcmRate: Int = AudioConfig.sampleRate * AudioConfig.byteCnt * AudioConfig.channelCnt
        return file.length() / pcmRate
    }

    fun goToNextActivity(context: Context)
    {
        // Both conditions must hold to skip the about screen; after that, the privacy flag picks
        // between the privacy screen and the note list.
        if(!Utils.isFirstTime(context) && EasyPermissions.hasPermissions(context, *Utils.permissionList))
        {
            if (!Utils.isAgreePrivacy(context))
            {
                context.startActivity(Intent(context, PrivacyActivity::class.java))
            }
            else
            {
                context.startActivity(Intent(context, NoteListActivity::class.java))
            }
        }
        else
        {
            val intent = Intent(context, AboutActivity::class.java)
            // Marks the launch with REQUEST_PERMISSION=true so the about screen can tell it was
            // reached through this path.
            intent.putExtra("REQUEST_PERMISSION",true)
            context.startActivity(intent)
        }
    }

    fun isFirstTime(context: Context): Boolean
    {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        // Defaults to true, so a fresh install counts as first time until setNotFirstTime runs.
        return preference.getBoolean(FIRST_TIME, true)
    }

    fun setNotFirstTime(context: Context)
    {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        preference.edit().putBoolean(FIRST_TIME, false).apply()
    }

    fun isUserSurveyDone(context: Context): Boolean
    {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        return preference.getBoolean(USER_SURVEY, false)
    }

    fun setUserSurveyDone(context: Context)
    {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        preference.edit().putBoolean(USER_SURVEY, true).apply()
    }

    fun getNextUserSurveyAskCnt(context: Context): Int
    {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        // Returns 10 when nothing has been stored yet.
        return preference.getInt(USER_SURVEY_ASK_COUNT, 10)
    }

    fun setNextUserSurveyAskCnt(context: Context, currentCnt: Int)
    {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        // Stores the given count plus three, so passing 10 saves 13 as the next ask point.
        preference.edit().putInt(USER_SURVEY_ASK_COUNT, currentCnt + 3).apply()
    }

    fun isAgreePrivacy(context: Context): Boolean
    {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        return preference.getBoolean(AGREE_PRIVACY, false)
    }

    fun setAgreePrivacy(context: Context)
    {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        preference.edit().putBoolean(AGREE_PRIVACY, true).apply()
    }

    fun isMeetStarRateThreshold(context: Context): Boolean
    {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        // Unset reads as false.
        return preference.getBoolean(MEET_STAR_RATE_THRESHOLD, false)
    }

    fun setMeetStarRateThreshold(context: Context, blMeet: Boolean)
    {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        preference.edit().putBoolean(MEET_STAR_RATE_THRESHOLD, blMeet).apply()
    }

    fun getExternalStorageDir(): File
    {
        // mkdirs reports failure by returning false rather than throwing, so the returned folder
        // may still not exist.
        val f = File(Environment.getExternalStorageDirectory(), FOLDER_NAME)
        try
        {
            if (!f.exists()) f.mkdirs()
        }
        catch (e: Exception)
        {
            Logger.e("Can not create root folder ${f.canonicalPath}, [${e.cause}][${e.message}]")
        }
        return f
    }

    fun deleteRecursive(file: File)
    {
        if (file.isDirectory)
            // Children go first because File.delete fails on a non-empty directory.
            for (child in file.listFiles())
            {
                deleteRecursive(child)
            }
        file.delete()
    }

    fun enableToolbarBackKey(activity: AppCompatActivity, toolbar: Toolbar, blShowHomeKey:Boolean = true)
    {
        activity.setSupportActionBar(toolbar)
        // The title is always hidden; only the home and up indicators follow blShowHomeKey, and
        // they are toggled together.
        activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        activity.supportActionBar?.setDisplayShowHomeEnabled(blShowHomeKey)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(blShowHomeKey)
    }

    fun hideKeyboard(activity: Activity)
    {
        val view = activity.findViewById<View>(android.R.id.content)
        // If the content view is missing, nothing happens.
        view?.run {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    // Below API 23 the theme-less overload is used; otherwise the given theme is used, or the
    // view's context theme when none is given.
    @Suppress("DEPRECATION")
    fun getColor(view: View, color: Int, theme: Resources.Theme? = null): Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) view.resources.getColor(
        color
    ) else view.resources.getColor(color, theme ?: view.context.theme)

    @Suppress("DEPRECATION")
    fun getColor(activity: Activity, color: Int): Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) activity.resources.getColor(
        color
    ) else activity.getColor(color)

    fun setDefaultServiceIntent(context: Context, intent: Intent, note: Note)
    {
        // The key comes from the native library, the language is fixed to Chinese, and the user id
        // comes from FirebaseUtils.
        intent.putExtra("yating_asr_key", stringFromJNI())
        intent.putExtra("yating_asr_language", YatingAsrDefine.LANGUAGE.Chinese.code)
        intent.putExtra("yating_asr_user_id", FirebaseUtils.getUniqueId(context))
        intent.putExtra("yating_asr_note_id", note.noteId)
    }

    fun convertDpToPixel(dp: Float, context: Context): Float
    {
        // The scale is densityDpi over 160; at 480 dpi it is 3, so 10 dp becomes 30 px.
        return dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    fun convertPixelsToDp(px: Float, context: Context): Float
    {
        // Inverse of convertDpToPixel; at 480 dpi, 30 px becomes 10 dp.
        return px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    // ASR service key provided by the native library
    external fun stringFromJNI(): String
}
