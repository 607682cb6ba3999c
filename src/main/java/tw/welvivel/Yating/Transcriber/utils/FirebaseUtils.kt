/*
 * Reports app usage in two ways: simple counter events go to Firebase Analytics through logEvent,
 * and richer records (user behavior, surveys, star ratings) are added as Firestore documents
 * through writeDb. Both prefix their names with LOG_PREFIX. Records tied to a user carry the id
 * from getUniqueId, which is created once and kept in the default shared preferences.
 */
package tw.welvivel.Yating.Transcriber.Utils

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import com.alibaba.fastjson.JSONObject
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FirebaseFirestore
import com.orhanobut.logger.Logger
import java.util.UUID

object FirebaseUtils {
    /**
     * Cached id. Empty means it has not been loaded yet, so shared preferences are read only until
     * a non-empty id is cached.
     */
    private var mId = ""

    fun getUniqueId(context: Context): String {
        if (mId.isNotEmpty())   // if already got the unique id
            return mId

        // query pref from shared_preferences
        mId = PreferenceManager.getDefaultSharedPreferences(context).getString("TRANSCRIBER_UUID_KEY", "") ?: ""
        // A new UUID is saved with apply(), which writes in the background. mId is already set, so
        // later calls in this process return it at once.
        if (mId.isEmpty()) { // if no unique id, build one and update it to pref
            mId = UUID.randomUUID().toString()
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TRANSCRIBER_UUID_KEY", mId).apply()
        }

        return mId
    }

    private var LOG_PREFIX       = "yt_trans"
    private var PARAM_TS          = "ts"
    private fun logEvent(context: Context, key: String, bundle: Bundle) {
        // For example, the key "share_text" gives the event "yt_trans_share_text".
        val eventName = LOG_PREFIX + "_" + key
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle)
    }

    private fun writeDb(info: Any, dbName: String) {
        val db = FirebaseFirestore.getInstance()
        // The collection name is prefixed too, e.g. "yt_trans_user_behavior". The add runs
        // asynchronously and this method returns at once; success or failure only reaches the log,
        // never the caller.
        db.collection(LOG_PREFIX + "_" + dbName).add(info)
            .addOnSuccessListener { documentReference ->
                Logger.v("DocumentSnapshot added with ID: ${documentReference.id}")
            }
            .addOnFailureListener { e ->
                Logger.e("Error adding document", e)
            }
    }

    /**
     * Counter events send value 1 and the current time under "ts"; the share, star and upload
     * loggers build the same bundle under other keys.
     */
    fun logCreate(context: Context) {
        val bundle = Bundle().apply {
            putInt("value", 1)
            putDouble(PARAM_TS, Utils.getCurrentTimeInSec())
        }
        logEvent(context, "create", bundle)
    }

    fun logShareText(context: Context) {
        val bundle = Bundle().apply {
            putInt("value", 1)
            putDouble(PARAM_TS, Utils.getCurrentTimeInSec())
        }
        logEvent(context, "share_text", bundle)
    }

    fun logShareAudio(context: Context) {
        val bundle = Bundle().apply {
            putInt("value", 1)
            putDouble(PARAM_TS, Utils.getCurrentTimeInSec())
        }
        logEvent(context, "share_audio", bundle)
    }

    fun logStar(context: Context) {
        val bundle = Bundle().apply {
            putInt("value", 1)
            putDouble(PARAM_TS, Utils.getCurrentTimeInSec())
        }
        logEvent(context, "important", bundle)
    }

    fun logSubtitle(context: Context, usage: SubtitleUsage) {
        // 0.0 is the SubtitleUsage default, so a usage not both started and stopped is dropped.
        // For example, start 5.0 and stop 12.5 logs duration 7.5.
        if (0.0 == usage.start_ts || 0.0 == usage.stop_ts) return

        val bundle = Bundle().apply {
            putDouble("duration", usage.stop_ts - usage.start_ts)
        }
        logEvent(context, "subtitle", bundle)
    }

    fun logTranscribeExternalFile(context: Context) {
        val bundle = Bundle().apply {
            putInt("value", 1)
            putDouble(PARAM_TS, Utils.getCurrentTimeInSec())
        }
        logEvent(context, "upload_audio", bundle)
    }

    fun logTranscribeExternalFileMax(context: Context) {
        val bundle = Bundle().apply {
            putInt("value", 1)
            putDouble(PARAM_TS, Utils.getCurrentTimeInSec())
        }
        logEvent(context, "upload_audio_max", bundle)
    }

    fun logUserBehavior(context: Context, behavior: UserBehavior) {
        // A behavior without a positive start_ts is ignored.
        if(0 >= behavior.start_ts)    return

        behavior.id                  = getUniqueId(context)
        // For example, ready_start_ts 8 and start_ts 10 give ready_start_duration 2.
        behavior.ready_start_duration = behavior.start_ts - behavior.ready_start_ts
        behavior.ready_stop_duration  = behavior.stop_ts - behavior.ready_stop_ts
        behavior.duration             = behavior.ready_stop_ts - behavior.start_ts

        writeDb(behavior, "user_behavior")
    }

    fun logUserSurvey(context: Context, info: JSONObject) {
        // This changes the caller's object, adding user_id and ts before it is stored.
        info["user_id"] = getUniqueId(context)
        info["ts"]      = Utils.getCurrentTimeInSec()

        writeDb(info, "user_survey")
    }

    fun logStarRate(context: Context, rate: StarRate) {
        val bundle = Bundle().apply {
            // The star count is the Analytics value, and the whole rate is also stored in
            // Firestore.
            putInt("value", rate.star)
        }
        logEvent(context, "star_rate", bundle)

        writeDb(rate, "star_rate")
    }
}
