/*
 * Keeps the account token and profile in the private "YTAccount" preferences and publishes quota
 * and avatar through LiveData. saveProfile writes or clears all profile keys together and then
 * reloads the avatar from the stored URL. The profile getter rebuilds a UserProfile only when
 * every field is present. refreshQuota sends the bearer token to the transcript API, and
 * QuotaCallback later sets the returned quota on the quota LiveData.
 */
package tw.welvivel.Yating.Transcriber.manager

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.util.Log
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.ApiClient
import retrofit2.Callback
import retrofit2.Call
import app.network.transcript.AppUpdateManager
import app.network.transcript.AvatarHelper
import app.network.transcript.TrackingKt.setUserProfile
import retrofit2.Response
import java.util.Calendar
import tw.welvivel.Yating.Transcriber.App
import tw.welvivel.Yating.Transcriber.models.ResQuota
import tw.welvivel.Yating.Transcriber.models.UserProfile
import tw.welvivel.Yating.Transcriber.models.UserQuota

object ASRAccountManager {
    @JvmField
    val preferences: SharedPreferences = when (val from: Any = this) {
        ASRAccountManager -> App.instance.getSharedPreferences("YTAccount", Context.MODE_PRIVATE)
        AppUpdateManager.Companion -> App.instance.getSharedPreferences("YTAppUpdater", Context.MODE_PRIVATE)
        else -> throw IllegalArgumentException("Invalid getter of shared preferences from: $from")
    }

    val mutableQuota = MutableLiveData<UserQuota>()
    val quota: LiveData<UserQuota> = mutableQuota

    val mutableAvatarBitmap = MutableLiveData<Bitmap>()
    val avatarBitmap: LiveData<Bitmap> = mutableAvatarBitmap

    val profile: UserProfile?
        get() {
            // Returns null as soon as any string key is missing or either timestamp is zero or
            // less (0 is the default when absent), so a partial profile is never returned.
            return UserProfile(
                preferences.getString("PROFILE_EMAIL", null) ?: return null,
                preferences.getString("PROFILE_NAME", null) ?: return null,
                preferences.getString("PROFILE_AVATAR_URL", null) ?: return null,
                preferences.getString("PROFILE_SUBJECT", null) ?: return null,
                preferences.getString("PROFILE_PROVIDER", null) ?: return null,
                preferences.getString("PROFILE_AUDIENCE", null) ?: return null,
                preferences.getInt("PROFILE_EXPIRE_DATE", 0).takeIf { it > 0 } ?: return null,
                preferences.getInt("PROFILE_ISSUE_AT", 0).takeIf { it > 0 } ?: return null,
            )
        }

    val accountToken: String?
        get() = preferences.getString("ACCOUNT_TOKEN", null)
    val isProfileExpired: Boolean
        get() {
            // A missing profile counts as expired; for example, expireDate 3600 becomes 3,600,000
            // ms, and the 1000L literal makes the product a Long so large epoch values stay in
            // range.
            val profile = this.profile ?: return true
            // expireDate is in seconds
            return Calendar.getInstance().timeInMillis > profile.expireDate * 1000L
        }
    /**
     * Only the token is checked, so an expired or absent profile still counts as logged in.
     */
    val isLoggedIn: Boolean
        get() = accountToken != null

    fun refreshQuota() {
        val api = ApiClient.transcriptApi
        // Requires a stored token, because the !! throws NullPointerException when this is called
        // while logged out.
        val token = accountToken!!
        api.getQuota("Bearer $token").enqueue(QuotaCallback())
    }

    fun saveProfile(profile: UserProfile?) {
        profile?.let { profileTmp ->
            setUserProfile(profileTmp)

            // commit = true writes synchronously, so updateAvatar below already reads the new URL.
            preferences.edit(commit = true) {
                putString("PROFILE_EMAIL", profileTmp.email)
                putString("PROFILE_NAME", profileTmp.name)
                putString("PROFILE_AVATAR_URL", profileTmp.avatarUrl)
                putString("PROFILE_SUBJECT", profileTmp.subject)
                putString("PROFILE_PROVIDER", profileTmp.provider)
                putString("PROFILE_AUDIENCE", profileTmp.audience)
                putInt("PROFILE_EXPIRE_DATE", profileTmp.expireDate)
                putInt("PROFILE_ISSUE_AT", profileTmp.issuedAt)
            }
        }

        // A null profile clears every profile key but leaves the account token in place.
        if (profile == null) preferences.edit(commit = true) {
            remove("PROFILE_EMAIL")
            remove("PROFILE_NAME")
            remove("PROFILE_AVATAR_URL")
            remove("PROFILE_SUBJECT")
            remove("PROFILE_PROVIDER")
            remove("PROFILE_AUDIENCE")
            remove("PROFILE_EXPIRE_DATE")
            remove("PROFILE_ISSUE_AT")
        }

        // After a clear there is no URL, so nothing loads and the previous avatar bitmap stays.
        updateAvatar()
    }

    fun updateAvatar() {
        val url = preferences.getString("PROFILE_AVATAR_URL", null)
        url?.let { urlTmp ->
            AvatarHelper.loadAvatar(urlTmp) {
                mutableAvatarBitmap.value = it
            }
        }
    }

    class QuotaCallback : Callback<ResQuota> {
        /**
         * Only a successful response with a non-null body and detail replaces the quota; any other
         * outcome leaves the previous value.
         */
        override fun onResponse(call: Call<ResQuota>, response: Response<ResQuota>) {
            Log.i("ASRAccountManager", "getQuotaInfo onResponse $response")
            if (response.isSuccessful) {
                response.body()?.let { resQuota ->
                    resQuota.detail?.let { quota ->
                        mutableQuota.apply {
                            Log.w("ASRAccountManager", "get quota $quota")
                            value = quota
                        }
                    }
                }
            }
        }

        override fun onFailure(call: Call<ResQuota>, t: Throwable) {
            Log.i("ASRAccountManager", "getQuotaInfo onFailure $t")
        }
    }
}
